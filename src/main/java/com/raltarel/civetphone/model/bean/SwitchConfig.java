package com.raltarel.civetphone.model.bean;

public class SwitchConfig {
}
