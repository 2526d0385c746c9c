{"success":true,"msg":"","url":"$SERVER/game/","updateUrl":"$SERVER/update.jsp","lowRes":"$SERVER/res_l.zip"}
