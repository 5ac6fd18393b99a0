/*
 * A final class with no members, so it cannot be subclassed.
 */
package com.lanverio.mao.agent.ans;

public final class AnsConstants {

}
