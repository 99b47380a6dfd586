/*
 * Checks how MessageActivity turns a system notice's TZCS parameter string into an action button
 * and the screen that button starts. open builds the ChatItem that the system list would pass, and
 * act clicks the button and returns the started Intent. Each act value is then matched with its
 * label and target. The guid from Session.logIn is kept because the web page URL carries it.
 */
package wxga.lanroren.cn.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wxga.lanroren.cn.R;
import wxga.lanroren.cn.base.Constant;
import wxga.lanroren.cn.me.relation.FriendInfoActivity;
import wxga.lanroren.cn.model.ChatItem;
import wxga.lanroren.cn.modules.vipmovement.VipExerciseActivity;
import wxga.lanroren.cn.sys.Session;
import wxga.lanroren.cn.web.BCWebViewActivity;
import wxga.lanroren.cn.web.BridgeWebViewActivity;
import wxga.lanroren.cn.web.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	/**
	 * Set afresh before each test, so the URL is compared with the current login's guid.
	 */
	private static String guid;

	@Before
	public void setUp() {
		guid = Session.logIn("zhangwei");
	}

	/** The message screen as the system message list opens it, with that TZCS. */
	private static MessageActivity open(String params) {
		// Only TZCS varies; the other fields are fixed values that are enough for the screen to
		// show the notice.
		ChatItem item = new ChatItem();
		item.setUID("sa");
		item.setMSGID(1);
		item.setTZLX(1);
		item.setTZNR("消息");
		item.setTZCS(params);
		item.setTZSJ("2018-06-01 09:00:00");
		Bundle bundle = new Bundle();
		bundle.putSerializable("ChatItem", item);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtras(bundle);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/** Clicks the action button, which closes the screen, and gives what it started. */
	private static Intent act(String params, String label) {
		MessageActivity message = open(params);
		Button button = message.findViewById(R.id.btnOpe);
		assertEquals(label, button.getText().toString());
		button.performClick();
		// The click must also finish the screen, so a button that leaves it open fails here before
		// the Intent is read.
		assertTrue(message.isFinishing());
		return shadowOf(message).getNextStartedActivity();
	}

	@Test
	public void eachActOpensItsScreen() {
		Intent fan = act("act=HYGZ&UID=lina", "查看粉丝");
		assertEquals(FriendInfoActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals("lina", fan.getStringExtra("UID"));

		// pglb 61 selects an implicit action named after that category, and pgid and ljid pass on
		// as string extras.
		Intent assessment = act("act=pg&pglb=61&pgid=3&ljid=2", "查看报告");
		assertEquals("wxga.lanroren.cn.me.Assessment61", assessment.getAction());
		assertEquals("3", assessment.getStringExtra("PGID"));
		assertEquals("2", assessment.getStringExtra("LJID"));

		Intent report = act("act=tjbg&tjid=8", "查看体检报告");
		assertEquals(BCWebViewActivity.class.getName(), report.getComponent().getClassName());
		// The URL itself is the failure message, so a mismatch shows what was built.
		assertTrue(report.getStringExtra("url"), report.getStringExtra("url").contains("TJID=8"));

		// Under cjfa2, lx 21 opens the exercise screen and lx 12 the diet web page; under plain
		// cjfa, lx 2 also opens the exercise screen.
		Intent exercise = act("act=cjfa2&lx=21", "运动方案");
		assertEquals(VipExerciseActivity.class.getName(), exercise.getComponent().getClassName());
		Intent diet = act("act=cjfa2&lx=12", "膳食方案");
		assertEquals(BridgeWebViewActivity.class.getName(), diet.getComponent().getClassName());
		assertEquals(Constant.SFFA_URL, diet.getStringExtra("url"));
		Intent advice = act("act=cjfa&lx=2", "运动建议");
		assertEquals(VipExerciseActivity.class.getName(), advice.getComponent().getClassName());

		// a page of the site: its path, then after ";" its parameters
		Intent page = act("act=url&url=%2Fmt%2Fwxga%2Fnews.html%3Bid%3D5", "打开链接");
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// %2F, %3B and %3D decode to /, ; and =, so the guid comes first in the query and id=5
		// follows it after &.
		assertEquals("http://127.0.0.1:18080/mt/wxga/news.html?guid=" + guid + "&id=5", page.getStringExtra("url"));
	}

	@Test
	public void aPlainMessageHasNoButton() {
		// An act with no action, an empty string, cjfa2 without lx and a non-numeric lx all leave
		// the button hidden.
		assertEquals(View.GONE, open("act=MSG").findViewById(R.id.btnOpe).getVisibility());
		assertEquals(View.GONE, open("").findViewById(R.id.btnOpe).getVisibility());
		assertEquals(View.GONE, open("act=cjfa2").findViewById(R.id.btnOpe).getVisibility());
		assertEquals(View.GONE, open("act=cjfa&lx=a").findViewById(R.id.btnOpe).getVisibility());
	}
}
