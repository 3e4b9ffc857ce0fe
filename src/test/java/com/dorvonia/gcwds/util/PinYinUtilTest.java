package com.dorvonia.gcwds.util;

import static org.junit.Assert.assertEquals;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The letter a contact is indexed under: its remark name, else its nickname; Latin, Chinese, else '#'. */
@RunWith(AppTestRunner.class)
public class PinYinUtilTest {

	static char header(String nickname, String remarkName) {
		User u = new User();
		u.setNickname(nickname);
		u.setRemarkName(remarkName);
		return u.getHeaderChar();
	}

	@Test
	public void contactIndexLetter() {
		assertEquals("ZS", PinYinUtil.getPinyin("张三"));
		assertEquals("#D", PinYinUtil.getPinyin("3D"));
		assertEquals('T', header("tom", null));
		assertEquals('Z', header("张三", ""));
		assertEquals('O', header("欧阳", null));
		assertEquals('L', header("Tom", "李四"));
		assertEquals('Y', header("1", "叶子"));
		assertEquals('#', header("123", null));
		assertEquals('#', header("★星", null));
		assertEquals('#', header("", null));
	}
}
