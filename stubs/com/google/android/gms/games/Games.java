// Stand-in for Google Play Games (a service that can't run here). Reported achievements and
// scores are kept in Achievements.unlocked and Leaderboards.submittedScores, where a test can read
// them; the screens are intents the activity starts for result.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games
{
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static void signOut(GoogleApiClient client)
	{
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		client.disconnect();
	}

	public static final class AchievementsApi
	{
		public final List<String> unlocked = new ArrayList<String>();

		public void unlock(GoogleApiClient client, String id)
		{
			if (client.isConnected())
				unlocked.add(id);
		}

		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class LeaderboardsApi
	{
		public final Map<String, Long> submittedScores = new LinkedHashMap<String, Long>();

		public void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score)
		{
			if (client.isConnected())
				submittedScores.put(leaderboardId, score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
