/*
 * Represents a robot chat user by passing its username straight to the EmUser constructor.
 */
package com.cn.alritor.easemob;

import com.cn.alritor.domain.EmUser;

/**
 * 机器人描述
 *
 */
public class RobotUser extends EmUser {
	
	public RobotUser(String username) {
		super(username);
	}

}
