/*
 * Receives NoticeChecker results: the latest ids, a parsed post group, or an error tagged by
 * request type.
 */
package com.lanverio.mao.ui2.notice;

import com.lanverio.mao.ui2.model.ItemGroup;

public interface NoticeCallback{
	public void onLatestLoaded(int[] iddatas);
	public void onPostLoaded(ItemGroup group);
	public void onError(String type,String message);
}
