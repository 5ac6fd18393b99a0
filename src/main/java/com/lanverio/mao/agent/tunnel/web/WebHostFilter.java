/*
 * Decides whether a download request's host should be treated as bad by combining fixed host, URL
 * and address rules with four lists built up at runtime. The add methods store a host (addRrFail
 * stores a host plus content type) with an expiry 30 minutes ahead, and refresh that expiry
 * instead of adding a duplicate. addPreliminary needs two reports before a host reaches the black
 * list. classify queries three of the lists and hands the request a bit mask. Lookups ignore
 * expiry, so entries keep matching until repeated removeExpired calls prune them. The lookup and
 * add methods work on each list inside a block synchronized on that list itself.
 */
package com.lanverio.mao.agent.tunnel.web;

import android.annotation.SuppressLint;

import com.lanverio.mao.agent.AgentConfig;
import com.google.common.base.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class WebHostFilter {
	/**
	 * Hosts confirmed as bad, stored as BlacklistEntry items, with at most one entry per host
	 * because addBlacklist refreshes an existing entry instead of adding another.
	 */
	private ArrayList blackList;
	/**
	 * Hosts reported once, also stored as BlacklistEntry items; the second report for a host
	 * removes its entry here and promotes the host to blackList.
	 */
	private ArrayList preliminaryList;
	/**
	 * RrFailEntry items keyed by host plus content type, so one host can appear once for each
	 * distinct type.
	 */
	private ArrayList rrFailList;
	/**
	 * RedListEntry items, at most one per host.
	 */
	private ArrayList redList;

	public WebHostFilter() {
		this.blackList = new ArrayList();
		this.preliminaryList = new ArrayList();
		this.rrFailList = new ArrayList();
		this.redList = new ArrayList();
	}

	/**
	 * Returns true when the host equals a fixed name, the URL ends with a fixed suffix, the host
	 * starts with a fixed address prefix, or the host equals a blackList entry. Both host name and
	 * URL must be non-empty, otherwise the answer is false even for a fixed host.
	 */
	private boolean isBlacklisted(DownloadRequest request) {
		boolean isMatch = false;

		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();
			String url = request.getUrl();

			if (!Strings.isNullOrEmpty(hostName)) {
				if (!Strings.isNullOrEmpty(url)) {
					boolean isStaticMatch = false;
					if (((hostName.equalsIgnoreCase("www.wwwwwvwwwww.net")))
							|| (hostName.equalsIgnoreCase("wifi-test.mobidia.com"))
							|| (hostName.equalsIgnoreCase("mobidia.com"))) {
						AmsLog.logInfo("PROJX", "XBadList", hostName
										+ " is static black list !!");
						isStaticMatch = true;
					} else if ((url.endsWith("generate_204"))
							|| (url.endsWith("regdevice.asp"))
							|| (url.endsWith("description.xml"))
							|| (url.endsWith("ssdp/device-desc.xml"))
							|| (url.endsWith("client_exception/getexception.php"))) {
						AmsLog.logInfo("PROJX", "XBadList", url
								+ " is static black list !!");
						isStaticMatch = true;
					} else if ((hostName.startsWith("140.205.203"))
							|| (hostName.startsWith("192.168."))) {
						// Address prefixes are plain string prefixes on the host name, so they
						// apply only when the host is given as a dotted address.
						AmsLog.logInfo("PROJX", "XBadList", hostName
								+ " is static black list !!");
						isStaticMatch = true;
					} else if (hostName.endsWith(".vicp.co"))
						// logged only, not treated as a match
						AmsLog.logInfo("PROJX", "XBadList", hostName
								+ " is static black list !!");

					if (isStaticMatch) {
						isMatch = true;
					} else {
						// The runtime list is searched only when no fixed rule matched; host
						// equality there is case-sensitive, unlike the fixed name checks, which
						// ignore case.
						try {
							synchronized (this.blackList) {
								if (this.blackList.size() != 0) {
									Iterator iter = this.blackList.iterator();
									while (iter.hasNext()) {
										BlacklistEntry entry = ((BlacklistEntry) iter
												.next());
										if (entry.host.equals(hostName)) {
											AmsLog.logInfo("PROJX", "XBadList",
													hostName
															+ " is black list !!");
											isMatch = true;
											break;
										}
									}
								}
							}

						} catch (Exception ex) {
							// A failure while scanning is logged, and the result stays false.
							WebManager.logError("XBadList",ex, false);
						}
					}
				}
			}
		}

		return isMatch;
	}

	/**
	 * Returns true when a fixed rule matches the host (one rule also needs the URL), or when an
	 * rrFailList entry has both the same host and the same content type as the request. Host and
	 * URL must both be non-empty.
	 */
	private boolean isRrFailed(DownloadRequest request) {
		boolean isMatch = false;

		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();
			String url = request.getUrl();

			if (!Strings.isNullOrEmpty(hostName)) {
				if (!Strings.isNullOrEmpty(url)) {
					String mimeType = null;

					if (request.getContentTypeHeader() == null) {
						mimeType = null;
					} else {
						mimeType = request.getContentTypeHeader().getValue();
					}

					// A missing header or header value becomes the literal string "null", the same
					// key addRrFail stores, so requests without a content type match entries
					// recorded for other such requests.
					if (mimeType == null) {
						mimeType = "null";
					}

					boolean isStaticMatch = false;
					// Fixed rules ignore the content type: any type sent to these hosts counts as
					// a match.
					if (((hostName.equalsIgnoreCase("miniunit.imbc.com")))
							|| (hostName.equalsIgnoreCase("minicast.imbc.com"))
							|| (hostName.equalsIgnoreCase("aod.m.nhn.gscdn.com"))
							|| (hostName.equalsIgnoreCase("event.tmap.co.kr"))
							|| (hostName.equalsIgnoreCase("cdn.ddanzi.com"))) {
						AmsLog.logInfo("PROJX", "XBadList", hostName
										+ " is static rr fail list !!");
						isStaticMatch = true;
					} else if ((hostName.startsWith("113.29.128"))
							|| (hostName.startsWith("113.29.129"))) {
						AmsLog.logInfo("PROJX", "XBadList", hostName
										+ " is static rr fail list !!");
						isStaticMatch = true;
					} else if ((hostName.startsWith("mdown."))
							&& (url.contains("&start="))) {
						// Unlike the other fixed rules, this one depends on the URL: the host
						// prefix alone matches nothing unless the URL also contains the &start=
						// fragment.
						AmsLog.logInfo("PROJX", "XBadList", hostName
										+ " is static rr fail list !!");
						isStaticMatch = true;
					} else if ((hostName.endsWith(".phinf.naver.net"))
							|| (hostName.endsWith(".hanmail.net"))) {
						AmsLog.logInfo("PROJX", "XBadList", hostName
										+ " is static rr fail list !!");
						isStaticMatch = true;
					}

					if (isStaticMatch) {
						isMatch = true;
					} else {
						try {
							synchronized (this.rrFailList) {
								if (this.rrFailList.size() != 0) {
									Iterator iter = this.rrFailList.iterator();

									while (iter.hasNext()) {
										RrFailEntry entry = ((RrFailEntry) iter
												.next());
										// A runtime entry matches only when host and content type
										// are both equal; the same host seen with another type is
										// not a match.
										if ((entry.host.equals(hostName))
												&& (entry.mimeType
														.equals(mimeType))) {
											AmsLog.logInfo("PROJX", "XBadList",
													hostName
															+ " - "
															+ mimeType
															+ " is rr fail list !!");
											isMatch = true;
											break;
										}
									}

								}
							}
						} catch (Exception ex) {
							WebManager.logError("XBadList",ex, false);
						}
					}
				}
			}
		}

		return isMatch;
	}

	/**
	 * Builds a new formatter on each call, so no formatter instance is shared between threads; the
	 * output uses the default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private static String formatTime(long timeMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date time = new Date(timeMillis);
		return dateFormat.format(time);
	}

	/**
	 * Unlike the other two lookups, this needs only a non-empty host name and never reads the URL.
	 */
	private boolean isRedListed(DownloadRequest request) {
		boolean isMatch = false;

		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				boolean isStaticMatch = false;

				if ((hostName.equalsIgnoreCase("hls.live.m.nhn.gscdn.com"))
						|| (hostName
								.equalsIgnoreCase("tvcast.video.m.rmcnmv.naver.com"))) {
					AmsLog.logInfo("PROJX", "XBadList", hostName
									+ " is static red list !!");
					isStaticMatch = true;
				} else if (hostName.endsWith(".dailymotion.com")) {
					AmsLog.logInfo("PROJX", "XBadList", hostName
							+ " is static red list !!");
					isStaticMatch = true;
				}

				if (isStaticMatch) {
					isMatch = true;
				} else {
					try {
						synchronized (this.redList) {
							if (this.redList.size() != 0) {
								Iterator iter = this.redList.iterator();

								while (iter.hasNext()) {
									RedListEntry entry = ((RedListEntry) iter
											.next());
									if (entry.host.equals(hostName)) {
										AmsLog.logInfo("PROJX", "XBadList", hostName
												+ " is red list !!");
										isMatch = true;
										break;
									}
								}
							}
						}
					} catch (Exception ex) {
						WebManager.logError("XBadList",ex, false);
					}

				}
			}
		}

		return isMatch;
	}

	/**
	 * Consults only fixed host rules and never any runtime list, which is why it can be static and
	 * is callable without an instance.
	 */
	public static boolean isIgnored(DownloadRequest request) {
		boolean isIgnore = false;

		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				if ((hostName.equalsIgnoreCase("web1-main.ssuggest.com"))
						|| (hostName.equalsIgnoreCase("sp.naver.com"))) {
					AmsLog.logInfo("PROJX", "XBadList", hostName
									+ " is static ignore list !!");
					isIgnore = true;
				} else if ((hostName.endsWith(".vendor.example"))
						|| (hostName.endsWith(".umeng.com"))
						|| (hostName.endsWith(".ksmobile.com"))
						|| (hostName.endsWith(".worldweatheronline.com"))) {
					AmsLog.logInfo("PROJX", "XBadList", hostName
							+ " is static ignore list !!");
					isIgnore = true;
				}
			}
		}
		return isIgnore;
	}

	/**
	 * True when blackList, preliminaryList and rrFailList are all empty.
	 */
	public final boolean isEmpty() {
		return (this.blackList.size() == 0) && (this.preliminaryList.size() == 0)
				&& (this.rrFailList.size() == 0);
	}

	/**
	 * Hosts in the fixed trust set are only logged: they are neither listed nor marked. Every
	 * other non-empty host is marked with bad type 1 before the list is touched, so the mark stays
	 * even if the list update then fails.
	 */
	public final void addBlacklist(DownloadRequest request) {
		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				boolean isTrust = false;

				// Exact names are compared ignoring case, while suffix rules include the leading
				// dot, so a host equal to the suffix without its dot matches no suffix rule.
				if ((hostName.equalsIgnoreCase("www.google.com"))
						|| (hostName.equalsIgnoreCase("www.google.co.kr"))
						|| (hostName.equalsIgnoreCase("www.googleapis.com"))
						|| (hostName.equalsIgnoreCase("play.googleapis.com"))
						|| (hostName
								.equalsIgnoreCase("www.google-analytics.com"))
						|| (hostName
								.equalsIgnoreCase("ssl.google-analytics.com"))
						|| (hostName
								.equalsIgnoreCase("android.clients.google.com"))
						|| (hostName
								.equalsIgnoreCase("android.googleapis.com"))
						|| (hostName.equalsIgnoreCase("clients1.google.com"))
						|| (hostName.equalsIgnoreCase("clients2.google.com"))
						|| (hostName.equalsIgnoreCase("clients3.google.com"))
						|| (hostName.equalsIgnoreCase("clients4.google.com"))
						|| (hostName.endsWith(".googlevideo.com"))
						|| (hostName.endsWith(".kakao.com"))
						|| (hostName.endsWith(".naver.com"))
						|| (hostName.endsWith(".daum.net"))
						|| (hostName.endsWith(".tving.com"))) {
					AmsLog.logInfo("PROJX", "XBadList", hostName
							+ " is trust list !!");
					isTrust = true;
				}

				if (isTrust == false) {
					request.addBadType(1);

					try {
						synchronized (this.blackList) {
							// The size is read under the lock, so after the increment below it
							// equals the list size after this add and the dump loop stays within
							// bounds.
							int currentSize = this.blackList.size();

							if (currentSize != 0) {
								Iterator iter = this.blackList.iterator();

								while (iter.hasNext()) {
									BlacklistEntry entry = ((BlacklistEntry) iter
											.next());
									if (entry.host.equals(hostName)) {
										// entries expire 30 minutes after the last update
										entry.expiry = (System
												.currentTimeMillis() + 1800000L);
										AmsLog.logInfo("PROJX", "XBadList",
												"update black list : "
														+ hostName);
										// Returning here skips both the add and the size dump,
										// which keeps one entry per host.
										return;
									}
								}
							}

							this.blackList
									.add(new BlacklistEntry(
											hostName, System.currentTimeMillis()
													+ 1800000L));
							currentSize++;

							// In debug mode every newly added host dumps the whole list; otherwise
							// a dump happens only at sizes 1, 3, 6, 9 and so on, so for example
							// growing from 4 to 5 entries prints nothing.
							if (true == AgentConfig.isDebug()) {
								String msg = " Black list size = " + currentSize;
								for (int i = 0; i < currentSize; i++) {
									msg += "\n[" + i + "] Host : "
											+ ((BlacklistEntry) this.blackList
													.get(i)).host
											+ "  time out : "
											+ formatTime(((BlacklistEntry) this.blackList
													.get(i)).expiry);
								}

								WebManager.log("XBadList" + msg);
							} else if ((currentSize == 1)
									|| (currentSize % 3 == 0)) {
								String msg = " Black list size = " + currentSize;
								for (int i = 0; i < currentSize; i++) {
									msg += "\n[" + i + "] Host : "
											+ ((BlacklistEntry) this.blackList
													.get(i)).host
											+ "  time out : "
											+ formatTime(((BlacklistEntry) this.blackList
													.get(i)).expiry);
								}

								WebManager.log("XBadList" + msg);
							}
						}
					} catch (Exception ex) {
						WebManager.logError("XBadList",ex, false);
					}
				}
			}
		}
	}

	/**
	 * Reports for a host alternate: the first adds it here with a 30-minute expiry, the second
	 * removes it and promotes it through addBlacklist, and a third starts the cycle again. If the
	 * preliminary entry expires before the second report, the host needs two further reports.
	 */
	public final void addPreliminary(DownloadRequest request) {
		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				boolean isRemoved = false;

				try {
					synchronized (this.preliminaryList) {
						if (this.preliminaryList.size() != 0) {
							Iterator iter = this.preliminaryList.iterator();

							while (iter.hasNext()) {
								BlacklistEntry entry = ((BlacklistEntry) iter
										.next());
								if (entry.host.equals(hostName)) {
									isRemoved = true;
									// The removal goes through the list rather than the iterator
									// and is followed at once by break, since stepping the
									// iterator after a direct list removal could throw
									// ConcurrentModificationException.
									this.preliminaryList.remove(entry);
									AmsLog.logDebug("PROJX", "XBadList",
											"removed preliminary black list : "
													+ hostName);
									break;
								}
							}

						}

						if (isRemoved == false) {
							this.preliminaryList
									.add(new BlacklistEntry(
											hostName, System.currentTimeMillis()
													+ 1800000L));
							AmsLog.logDebug("PROJX", "XBadList",
									"added to preliminary black list : "
											+ hostName);
						}
					}
				} catch (Exception ex) {
					WebManager.logError("XBadList",ex, false);
				}

				// a second report for the same host promotes it to the black list
				if (isRemoved) {
					AmsLog.logDebug("PROJX", "XBadList",
							"move to black list at preliminary black list : "
									+ hostName);

					// The call runs after the preliminaryList lock has been released, so this
					// thread never holds that lock and blackList's lock together.
					addBlacklist(request);
				}
			}
		}
	}

	/**
	 * Marks the request with bad type 2, then records or refreshes the host and content type pair,
	 * turning a missing type into "null" exactly as isRrFailed does so that later lookups find the
	 * stored pair.
	 */
	public final void addRrFail(DownloadRequest request) {
		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				String mimeType;
				if (request.getContentTypeHeader() == null) {
					mimeType = null;
				} else {
					mimeType = request.getContentTypeHeader().getValue();
				}

				if (mimeType == null) {
					mimeType = "null";
				}

				request.addBadType(2);

				try {
					synchronized (this.rrFailList) {
						if (this.rrFailList.size() != 0) {
							Iterator iter = this.rrFailList.iterator();

							while (iter.hasNext()) {
								RrFailEntry entry = ((RrFailEntry) iter
										.next());
								if ((entry.host.equals(hostName))
										&& (entry.mimeType.equals(mimeType))) {
									// Refreshing keeps the entry alive for 30 minutes after the
									// latest report rather than the first.
									entry.expiry = (System.currentTimeMillis() + 1800000L);
									AmsLog.logInfo("PROJX", "XBadList",
											"update rr fail list : " + hostName
													+ "  mime type : "
													+ mimeType);
									return;
								}
							}
						}

						this.rrFailList.add(new RrFailEntry(
								hostName, mimeType,
								System.currentTimeMillis() + 1800000L));
						AmsLog.logInfo("PROJX", "XBadList", "added rr fail list : "
								+ hostName + "  mime type : " + mimeType);
					}
				} catch (Exception ex) {
					WebManager.logError("XBadList",ex, false);
				}
			}
		}
	}

	/**
	 * Marks bad type 4 and adds or refreshes a redList entry; unlike addBlacklist there is no
	 * trust set, so any non-empty host gets listed.
	 */
	public final void addRed(DownloadRequest request) {
		if ((request != null)
				&& (request.getHost() != null)) {
			String hostName = request.getHost().getHostName();

			if (!Strings.isNullOrEmpty(hostName)) {
				request.addBadType(4);

				try {
					synchronized (this.redList) {
						if (this.redList.size() != 0) {
							Iterator iter = this.redList.iterator();

							while (iter.hasNext()) {
								RedListEntry entry = ((RedListEntry) iter
										.next());
								if (entry.host.equals(hostName)) {
									entry.expiry = (System.currentTimeMillis() + 1800000L);
									AmsLog.logInfo("PROJX", "XBadList",
											"update red list : " + hostName);
									return;
								}
							}

						}

						this.redList.add(new RedListEntry(
								hostName, System.currentTimeMillis()+ 1800000L));
						AmsLog.logInfo("PROJX", "XBadList", "added red list : "
								+ hostName);
					}
				} catch (Exception ex) {
					WebManager.logError("XBadList",ex, false);
				}
			}
		}
	}

	// removes at most one expired entry from each list per call
	public final void removeExpired() {
		AmsLog.logDebug("PROJX", "XBadList", "time out checking..");
		// One timestamp is used for all four lists, so they are pruned against the same instant;
		// an entry whose expiry equals it is kept until a later call.
		long currentTime = System.currentTimeMillis();
		try {
			synchronized (this.blackList) {
				if (this.blackList.size() != 0) {
					Iterator iter = this.blackList.iterator();

					while (iter.hasNext()) {
						BlacklistEntry entry = ((BlacklistEntry) iter
								.next());
						if (entry.expiry < currentTime) {
							// The break straight after a direct list removal keeps the iterator
							// from failing, which also means a backlog of N expired entries in one
							// list needs N calls to clear.
							this.blackList.remove(entry);
							AmsLog.logInfo("PROJX", "XBadList",
									"time out black list item (remove) : "
											+ entry.host);
							break;
						}
					}
				}
			}
			// Each list's lock is taken and released in turn and never nested inside another.
			synchronized (this.preliminaryList) {
				if (this.preliminaryList.size() != 0) {
					Iterator iter = this.preliminaryList.iterator();
					while (iter.hasNext()) {
						BlacklistEntry entry = ((BlacklistEntry) iter
								.next());
						if (entry.expiry < currentTime) {
							this.preliminaryList.remove(entry);
							AmsLog.logInfo("PROJX", "XBadList",
									"time out preliminary black list item (remove) : "
											+ entry.host);
							break;
						}
					}
				}
			}
			synchronized (this.rrFailList) {
				if (this.rrFailList.size() != 0) {
					Iterator iter = this.rrFailList.iterator();
					while (iter.hasNext()) {
						RrFailEntry entry = ((RrFailEntry) iter
								.next());
						if (entry.expiry < currentTime) {
							this.rrFailList.remove(entry);
							AmsLog.logInfo("PROJX", "XBadList",
									"time out rr fail list item (remove) : "
											+ entry.host);
							break;
						}
					}
				}
			}
			synchronized (this.redList) {
				if (this.redList.size() != 0) {
					Iterator iter = this.redList.iterator();
					while (iter.hasNext()) {
						RedListEntry entry = ((RedListEntry) iter
								.next());
						if (entry.expiry < currentTime) {
							this.redList.remove(entry);
							AmsLog.logInfo("PROJX", "XBadList",
									"time out red list item (remove) : "
											+ entry.host);
							break;
						}
					}
				}
			}

		} catch (Exception ex) {
			// Because one try block covers all four lists, an exception while pruning one list
			// skips the lists after it for this call.
			WebManager.logError("XBadList",ex, false);
		}

	}

	// flags: 1 = black list, 2 = rr fail list, 4 = red list
	public final void classify(DownloadRequest request) {
		// Every check runs even after an earlier match, so the mask can hold several bits; for
		// example a host on both blackList and redList gives 1 | 4 = 5.
		int code = 0;

		if (isBlacklisted(request)) {
			code |= 1;
		}

		if (isRrFailed(request)) {
			code |= 2;
		}

		if (isRedListed(request)) {
			code |= 4;
		}

		// A request that matches nothing is left untouched, so addBadType is never called with 0
		// from here.
		if (code != 0)
			request.addBadType(code);
	}
}
