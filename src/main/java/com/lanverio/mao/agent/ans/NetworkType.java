/*
 * Names three network categories; AccumStore stores each name as an ACCU row type.
 */
package com.lanverio.mao.agent.ans;

public enum NetworkType {
  OPERATOR,OTHERS,CELLULAR;
}
