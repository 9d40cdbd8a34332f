/*
 * Keeps three leaderboard lists in one lazily created shared instance. Callers append rows through
 * the add methods, read them through the getters and empty all three at once with resetAllList.
 * The getters return the live lists, so rows added later show up in lists already fetched.
 */
package org.wellavan.lib;

import java.util.ArrayList;
import java.util.List;

// 个人排行、排行榜、排位赛三个列表
public class WellaVanNetPkEntryManager
{
	private static WellaVanNetPkEntryManager sEntryManager = null;

	private List<WellaVanNetPkEntry> mUserRankList = new ArrayList<WellaVanNetPkEntry>();

	private List<WellaVanNetPkEntry> mTopRankList = new ArrayList<WellaVanNetPkEntry>();

	private List<WellaVanNetPkEntry> mArenaRankList = new ArrayList<WellaVanNetPkEntry>();

	public static WellaVanNetPkEntryManager getInstance()
	{
		// Created on the first call and returned unchanged on every later call.
		if (sEntryManager == null)
		{
			sEntryManager = new WellaVanNetPkEntryManager();
		}
		return sEntryManager;
	}

	/**
	 * Rows are appended in call order, with no sorting and no duplicate check, so a repeated row
	 * is kept twice.
	 */
	public void addUserRank(String uid, String rank, String score, String level, String show, String nick, List<String> params)
	{
		mUserRankList.add(new WellaVanNetPkEntry(uid, rank, score, level, show, nick, params));
	}

	public void addTopRank(String uid, String rank, String score, String level, String show, String nick, List<String> params)
	{
		mTopRankList.add(new WellaVanNetPkEntry(uid, rank, score, level, show, nick, params));
	}

	public void addArenaRank(String uid, String rank, String score, String level, String show, String nick, List<String> params)
	{
		mArenaRankList.add(new WellaVanNetPkEntry(uid, rank, score, level, show, nick, params));
	}

	public List<WellaVanNetPkEntry> getUserRankList()
	{
		return mUserRankList;
	}

	public List<WellaVanNetPkEntry> getTopRankList()
	{
		return mTopRankList;
	}

	public List<WellaVanNetPkEntry> getArenaRankList()
	{
		return mArenaRankList;
	}

	/**
	 * Clears in place rather than replacing the lists, so lists obtained from the getters stay the
	 * same objects and become empty.
	 */
	public void resetAllList()
	{
		mUserRankList.clear();
		mTopRankList.clear();
		mArenaRankList.clear();
	}
}
