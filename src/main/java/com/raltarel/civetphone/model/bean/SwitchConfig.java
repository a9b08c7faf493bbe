package com.raltarel.civetphone.model.bean;

/** The user's switch settings: avoidDisturbMode -1 off, 1 always, 2 at night. */
public class SwitchConfig {
	public int avoidDisturbMode;
}
