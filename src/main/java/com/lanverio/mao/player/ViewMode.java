package com.lanverio.mao.player;

/**
 * Display modes. Only FullScreen's effect is described here.
 */
public enum ViewMode {
	ShowAll,
	/**
	 * 전체 화면 화면에 가득 차게 보여준다.
	 */
	FullScreen;
}
