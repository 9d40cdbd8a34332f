/*
 * One leaderboard row kept entirely as strings, with values such as rank, score and level left
 * unparsed, plus a list of extra parameters.
 */
package org.wellavan.lib;

import java.util.List;

// 排行条目：ID，名次，积分，等级，秀，昵称，附加参数
public class WellaVanNetPkEntry
{
	public String mUserId;

	public String mRank;

	public String mScore;

	public String mLevel;

	public String mShow;

	public String mNick;

	public List<String> mParams;

	/**
	 * Each argument is stored as given, the params list by reference, with no parsing or null
	 * checks.
	 */
	public WellaVanNetPkEntry(String uid, String rank, String score, String level, String show, String nick, List<String> params)
	{
		mUserId = uid;
		mRank = rank;
		mScore = score;
		mLevel = level;
		mShow = show;
		mNick = nick;
		mParams = params;
	}
}
