/*
 * Boots the real game MIDlet in a headless 240x320 emulator before each test, takes its
 * GameCanvas, and sends keys through the emulator's display path instead of calling keyPressed.
 * Key handling and repaints happen on other threads, so tests poll with waitFor or flush the event
 * queue with settle before reading canvas fields. assertEnded checks the whole shutdown: the
 * emulator has switched away from the game, the repaint thread has left run, and music is
 * released.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * 在 MicroEmulator 里启动真正的 game MIDlet，用它自己的按键驱动画面。
 */
public class GameTest {
	game midlet;
	GameCanvas canvas;

	@Before
	public void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "game" });
		midlet = (game) MIDletBridge.getCurrentMIDlet();
		// The canvas becomes current asynchronously after launch, so the test waits before casting
		// it.
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
		canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	@After
	public void stop() {
		// Also runs after a test has already quit, where quit returns at once because midlet is
		// null.
		canvas.quit();
	}

	void press(int keyCode) {
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails the test with "timed out" after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** 等到按键之前排进事件队列的事件都处理完 */
	void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	void pressTo(int keyCode, int screenState) throws InterruptedException {
		press(keyCode);
		waitFor(() -> canvas.screenState == screenState);
	}

	static boolean inLoop(StackTraceElement[] stack) {
		for (StackTraceElement e : stack)
			if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
				return true;
		return false;
	}

	/** 退出之后：音乐停了，MIDlet 只结束一次（模拟器回到启动器），画面线程也停了 */
	void assertEnded() throws InterruptedException {
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		Object launcher = MIDletBridge.getCurrentMIDlet();
		// A thread whose stack still contains GameCanvas.run means the repaint loop is alive.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(GameTest::inLoop));
		// The launcher must still be current after the loop ends, so the loop's own quit call
		// ended nothing further.
		assertSame(launcher, MIDletBridge.getCurrentMIDlet());
		assertFalse(canvas.running);
		assertNull(canvas.logoScreen.player);
	}

	@Test
	public void splashShowsLogoAndTitles() throws Exception {
		Image shot = Image.createImage(240, 320);
		canvas.paint(shot.getGraphics());
		int[] rgb = new int[1];
		int[][] points = { { 5, 5 }, { 31, 41 }, { 120, 222 }, { 120, 267 } };
		int[] seen = new int[points.length];
		for (int i = 0; i < points.length; i++) {
			shot.getRGB(rgb, 0, 1, points[i][0], points[i][1], 1, 1);
			// Masking drops the alpha byte so only RGB is compared.
			seen[i] = rgb[0] & 0xFFFFFF;
		}
		assertArrayEquals(new int[] { 0x000000, 0xC82828, 0xDC7828, 0xDCB428 }, seen);
	}

	@Test
	public void soundOnPlaysMusicAndStartsStage() throws Exception {
		// On the splash, the left soft key (-6) turns sound on and starts stage 0.
		pressTo(-6, 2);
		assertEquals(3, canvas.soundState);
		assertEquals(0, canvas.stage);
		assertEquals(Player.STARTED, canvas.logoScreen.player.getState());
		assertNull(canvas.logoScreen.labels);
	}

	@Test
	public void soundOffStartsStageWithoutMusic() throws Exception {
		pressTo(-7, 2);
		// On the splash, -7 selects sound off, and soundState then equals the Player.CLOSED
		// constant.
		assertEquals(Player.CLOSED, canvas.soundState);
		assertNull(canvas.logoScreen.player);
		// 没有播放器（音乐加载失败）时开音乐什么也不做
		canvas.logoScreen.controlMusic(3);
		assertNull(canvas.logoScreen.player);
	}

	@Test
	public void otherKeysLeaveSplash() throws Exception {
		// 53 is neither soft key, so the splash must keep frame 0, state 0 and its title images.
		press(53);
		settle();
		assertEquals(0, canvas.logoScreen.frame);
		assertEquals(0, canvas.screenState);
		assertNotNull(canvas.logoScreen.titleChars);
	}

	@Test
	public void exitDialogGoesBackThenEndsFromSecondPage() throws Exception {
		pressTo(-7, 2);
		pressTo(-7, 3);
		pressTo(-6, 2);
		pressTo(-7, 3);
		// Inside the dialog, -7 changes only dialogState, not screenState, so the wait is on the
		// page.
		press(-7);
		waitFor(() -> canvas.logoScreen.dialogState == LogoScreen.PAGE_EXIT);
		press(-6);
		assertEnded();
	}

	@Test
	public void exitDialogSecondPageQuitStopsMusic() throws Exception {
		pressTo(-6, 2);
		pressTo(-7, 3);
		press(-7);
		waitFor(() -> canvas.logoScreen.dialogState == LogoScreen.PAGE_EXIT);
		press(-7);
		assertEnded();
	}

	@Test
	public void exitConfirmGoesBackReleasingImagesThenEnds() throws Exception {
		pressTo(-7, 2);
		pressTo(-6, 4);
		// Going back from the confirm screen must release the exit button images, and reopening it
		// reloads them.
		pressTo(-7, 2);
		assertNull(canvas.logoScreen.exitButtons);
		pressTo(-6, 4);
		assertNotNull(canvas.logoScreen.exitButtons);
		press(-6);
		assertEnded();
	}
}
