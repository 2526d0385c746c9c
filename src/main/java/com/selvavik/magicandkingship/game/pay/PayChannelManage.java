package com.selvavik.magicandkingship.game.pay;

/**
 * The game's payment channels. Payment itself goes through the Platform (SDKPlatform), so nothing
 * is set up here.
 */
public class PayChannelManage {

	public PayChannelManage() {
	}
}
