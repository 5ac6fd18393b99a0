package com.lanverio.mao.agent.aat.address;

// Marker interface; declares no members.
public interface Marker {

}
