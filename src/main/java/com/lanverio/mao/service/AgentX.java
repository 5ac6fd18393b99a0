/*
 * Declares AgentX as AgentService unchanged; AgentReceiver looks for it by class name.
 */
package com.lanverio.mao.service;

public class AgentX extends AgentService  {
}
