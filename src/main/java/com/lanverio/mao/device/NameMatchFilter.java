package com.lanverio.mao.device;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names by prefix, suffix or substring of pattern. A null name is always rejected.
 */
public final class NameMatchFilter implements FilenameFilter {

		private String pattern;
		private MatchMode matchType;
		
		public NameMatchFilter(final String pattern, final MatchMode matchType) {
			this.pattern = pattern;
			this.matchType = matchType;
		}
		
		public final boolean accept(final File dir, final String name) {
			
			if (name == null) {
				return false;
			}
			
			boolean accept = false;
			// A null matchType makes this switch throw NullPointerException.
			switch (matchType) {
			case START:
				accept = name.startsWith(pattern);
				break;
			case END:
				accept = name.endsWith(pattern);
				break;
			case CONTAIN:
				accept = name.contains(pattern);
				break;
			}
			
			return accept;
		}
	}
