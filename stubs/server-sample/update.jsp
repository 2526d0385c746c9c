{"result":"0","version":2,"durl":"$SERVER/","verfilebin":"res.bin.2","respath":"res/"}
