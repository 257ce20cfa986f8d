/*
 * Drives the licence check that the main menu's first entry opens before play: the purchase
 * prompt, the verification list and the code form. AuthClient answers with the result code the
 * test sets. The tests check which screen and message each answer leads to, and whether the Reg
 * store is written.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;

import payment.auth.client.AuthClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VerifyTest extends Emulator {
	private final WalkMan midlet = start();

	@After
	public void unpaid() {
		// The answer is static and outlives a test, so each test leaves it at the unpaid -2.
		AuthClient.setAnswer(-2);
	}

	@Test
	public void unregisteredPlayerGoesThroughPurchaseAndUnpaidVerification() throws Exception {
		final StringBuffer host = new StringBuffer();
		// Records what the midlet asks the host to show, here the purchase page address.
		Message.addListener((level, title, text, e) -> host.append(text));

		press(menu(midlet), FIRE);
		await(midlet, titled("请购买验证码"));
		command(midlet, "取消");
		press((MenuCanvas) await(midlet, MenuCanvas.class::isInstance), FIRE);
		await(midlet, titled("请购买验证码"));
		command(midlet, "确定");
		await(midlet, titled("验证系统"));

		select(midlet, 0);
		for (int i = 0; i < 100 && host.indexOf("payment/08A.jsp") < 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(host.toString(), host.indexOf("http://wap.payment.example/payment/08A.jsp?cid=01") >= 0);

		// Entry 1 is the code form; cancelling it returns to the list.
		select(midlet, 1);
		command(midlet, "取消");
		await(midlet, titled("验证系统"));
		select(midlet, 1);
		Form code = (Form) await(midlet, titled("验证："));
		TextField field = (TextField) code.get(0);
		assertEquals(12, field.getMaxSize());
		assertEquals(TextField.NUMERIC, field.getConstraints());
		// MicroEmulator takes no more digits in a numeric field than an int holds.
		field.setString("123456789");
		command(midlet, "确定");
		// The title changes as soon as the code is sent, before the answer screen appears.
		assertEquals("验证中", code.getTitle());
		Form prompt = (Form) await(midlet, titled("请购买验证码"));
		assertEquals("计费认证失败", ((StringItem) prompt.get(0)).getText());
		// A billing failure writes no record store.
		assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);

		// An empty code goes the same way.
		command(midlet, "确定");
		select(midlet, 1);
		command(midlet, "确定");
		await(midlet, d -> d == prompt);
		assertEquals("计费认证失败", ((StringItem) prompt.get(0)).getText());

		command(midlet, "确定");
		// Entry 2 shows the help text in the same prompt; entry 3 returns to the menu.
		select(midlet, 2);
		await(midlet, d -> d == prompt);
		assertTrue(((StringItem) prompt.get(0)).getText().startsWith("一、买验证码帮助"));
		command(midlet, "确定");
		select(midlet, 3);
		await(midlet, MenuCanvas.class::isInstance);
	}

	@Test
	public void paidVerificationRegistersAndOpensTheGame() throws Exception {
		GameCanvas game = play(midlet);
		RecordStore reg = RecordStore.openRecordStore("Reg", false);
		// A paid answer stores Success as record 1 of Reg.
		assertEquals("Success", new String(reg.getRecord(1)));
		reg.closeRecordStore();
		assertEquals(WalkMan.MODE_GAME, midlet.gameMode);
		game.stop();
	}

	@Test
	public void failedVerificationsShowTheirMessages() throws Exception {
		// -1 is a user failure, -3 a network failure, and any other code a plain failure.
		int[] codes = {-1, -3, 7};
		String[] messages = {"用户认证失败，包括:", "网络失败", "失败"};
		press(menu(midlet), FIRE);
		await(midlet, titled("请购买验证码"));
		for (int i = 0; i < codes.length; i++) {
			AuthClient.setAnswer(codes[i]);
			command(midlet, "确定");
			select(midlet, 1);
			Form code = (Form) await(midlet, titled("验证："));
			command(midlet, "确定");
			// The new prompt is awaited as a screen other than the code form.
			Form prompt = (Form) await(midlet, d -> d != code && titled("请购买验证码").test(d));
			assertEquals(messages[i], ((StringItem) prompt.get(0)).getText());
		}
	}
}
