package com.garnonex.unitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.utils.NFreeLog;

import org.junit.Test;

public class SessionBridgeTest extends BridgeTestBase
{
	@Test
	public void createSessionLoadsConfigAndKeyHash()
	{
		assertEquals("cow", NFreeConfig.GetGameCode());
		assertTrue(NFreeUnityPlayerActivity.nfree_get_sha_hash().length() > 0);
	}

	@Test
	public void gameLogIsWritten()
	{
		NFreeUnityPlayerActivity.nfree_send_game_log(4, "key-1", "db", "battle", "won&fast");
		assertEquals("4$0$5$key-1$", await("nfree_send_game_log_callback"));
		assertEquals("db/battle:won&fast", server.gameLogs.get(0));
	}
}
