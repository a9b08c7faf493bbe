package com.raltarel.civetphone.model.bean;

/** The signed-in user as the game zone holds it (it reads nothing of it yet). */
public class UserBean {
}
