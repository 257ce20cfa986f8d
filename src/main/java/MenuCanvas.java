/*
 * Full-screen menu whose keyPressed and paint both branch on screenState. The key handlers compare
 * raw device key codes, update a wrapping selection index or the state, and then repaint. The main
 * menu has six entries. Options sets the midlet's sound flag. Help shows a list, or one of four
 * pages chosen by subState (10 means the list). High scores are read from a record store each time
 * that screen is entered. Starting a game drops image references and passes control to the midlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas {
	private WalkMan midlet;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Main menu selection, wraps within 0..5; rows are drawn 22 px apart from y 50.
	 */
	private int menuIndex = 0;

	/**
	 * Help list selection, wraps within 0..3.
	 */
	private int helpIndex = 0;

	/**
	 * Options selection, wraps within 0..1.
	 */
	private int optionIndex = 0;

	// menu图片
	private Image backgroundImage;

	private Image titleImage;

	private Image itemImage;

	private Image selectorImage;

	private Image actionImage;

	private Image cursorImage;

	private Image okImage;

	private Image propsImage;

	private int screenState;

	/**
	 * 0..3 selects a help page and 10 the help list view; the right soft key in help and options
	 * goes back to 10 first.
	 */
	private int subState;

	/**
	 * Five slots, filled by loadHighScores and drawn by paintHighScores.
	 */
	private int[] highScores = new int[5];

	private final int SCREEN_MAIN = 0;

	private final int SCREEN_OPTIONS = 2;

	private final int SCREEN_HELP = 3;

	private final int SCREEN_HISCORE = 4;

	private final int SCREEN_ABOUT = 5;

	private final int SCREEN_INTRO = 6;

	/**
	 * Raw negative key codes are compared directly with keyCode rather than mapped through
	 * getGameAction, so they only match devices that report these values.
	 */
	private final short KEY_LEFT_SOFT = -21;

	private final short KEY_RIGHT_SOFT = -22;

	private final short KEY_FIRE = -20;

	private static final int KEY_UP = -1;

	private static final int KEY_LEFT = -2;

	private static final int KEY_DOWN = -6;

	private static final int KEY_SELECT = -5;

	private int tickCount = 0;

	private Font smallFont = null;

	private Font largeFont = null;

	private Font defaultFont = null;

	/**
	 * Shown on help page 0 at 15 px spacing from y 20; the blank entry acts as a spacer line.
	 */
	private String[] introLines = {"一对粉Q的章鱼情侣", // 0
			"                      ", // 1
			"在三个城市里开始了", // 2
			"他们的冒险之旅，勇", // 3
			"敢的Nono是否能战胜", // 4
			"一切困难,成功解救", // 5
			"Momo,一起步入爱情", // 6
			"的殿堂呢？不一样结", // 7
			"局的命运就掌握在你", // 8
			"的手中，", // 9
			"你还等什么呢？"}; // 10

	private String[] creditLines = {"发行商：示例科技", "网址：www.publisher.example", "客服电话：000－0000000",
			"客服手机：13800000000", "客服邮箱：", "customer@publisher.example", "                      ",
			"开发商： ", "示例科技有限公司"};

	private String[] rulesLines = {"本游戏为冒险", "闯关类游戏", "第一关乡村小路", "到达终点为胜利",
			"第二关沙漠之路", "取得钥匙为胜利", "第三关城镇大道", "救到momo为胜利"};

	private String[] controlLines = {"2/上按键：上移主角", "8/下按键: 下移主角", "4/左按键：左移主角",
			"6/右按键: 右移主角", "5/确定键：开火"};

	/**
	 * The first eight labels go in a column beside the icons at x 30; the last four (indexes 8 to
	 * 11) are drawn by paintHelpItems at x 120.
	 */
	private String[] itemLines = {":鸡腿，补命", "鸡蛋,补血", ":西瓜,补血", ":无敌星,超保护", ":雪糕,补命",
			":地雷,掉一条命", ":蛋糕,补血", ":樱桃,补血", ":定时", ":加分", "加速", "射击"};

	/**
	 * The logical size is raised to at least 176x204 so the fixed layout coordinates fit;
	 * loadImage returns null for any image it cannot read.
	 */
	public MenuCanvas(WalkMan midlet) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
		if (screenWidth < 176) {
			screenWidth = 176;
		}
		if (screenHeight < 204) {
			screenHeight = 204;
		}

		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		defaultFont = Font.getDefaultFont();

		menuIndex = 0;
		screenState = 0;
		// Starting at 10 means the help screen opens on its list view.
		subState = 10;
		backgroundImage = this.midlet.loadImage("/b.png");
		titleImage = this.midlet.loadImage("/a2.png");
		itemImage = this.midlet.loadImage("/a4.png");
		selectorImage = this.midlet.loadImage("/a3.png");
		cursorImage = this.midlet.loadImage("/x.png");
		actionImage = this.midlet.loadImage("/a6.png");
		okImage = this.midlet.loadImage("/ok.png");
		propsImage = this.midlet.loadImage("/gif/zong.png");

	}

	/**
	 * High score and about screens react only to the left soft key; any other key just repaints.
	 */
	protected void keyPressed(int keyCode) {
		switch (screenState) {
			case SCREEN_MAIN :
				onMainKey(keyCode);
				break;

			case SCREEN_OPTIONS :
				onOptionKey(keyCode);
				break;

			case SCREEN_HELP :
				onHelpKey(keyCode);
				break;

			case SCREEN_HISCORE :
				if (keyCode == KEY_LEFT_SOFT) {
					screenState = SCREEN_MAIN;
				}
				repaint();
				break;

			case SCREEN_ABOUT :
				if (keyCode == KEY_LEFT_SOFT) {
					screenState = SCREEN_MAIN;
				}
				repaint();
				break;
		}
	}

	private void onOptionKey(int keyCode) {
		switch (keyCode) {
			case KEY_UP :
				optionIndex--;
				if (optionIndex < 0) {
					optionIndex = 1;
				}
				break;
			case KEY_DOWN :
				optionIndex++;
				if (optionIndex > 1) {
					optionIndex = 0;
				}
				break;

			// Row 0 turns sound on and row 1 turns it off; each case repaints and returns early.
			case KEY_FIRE :
				switch (optionIndex) {
					case 0 :
						midlet.soundEnabaled = true;
						repaint();
						return;
					case 1 :
						midlet.soundEnabaled = false;
						repaint();
						return;
					default :
						repaint();
						return;
				}

			// The first press closes an open sub page, and a press on the list view returns to
			// the main menu.
			case KEY_RIGHT_SOFT :
				if (subState == 10) {

					screenState = SCREEN_MAIN;
				} else {
					subState = 10;
				}
				break;
		}
		repaint();
	}

	private void ignoreKey(int keyCode) {

	};

	/**
	 * Fire opens the page at helpIndex by copying it into subState. Up and down still move
	 * helpIndex while a page is open, but the cursor is drawn only in list view.
	 */
	private void onHelpKey(int keyCode) {
		switch (keyCode) {
			case KEY_UP :
				helpIndex--;
				if (helpIndex < 0) {
					helpIndex = 3;
				}
				break;
			case KEY_DOWN :
				helpIndex++;
				if (helpIndex > 3) {
					helpIndex = 0;
				}
				break;
			case KEY_FIRE :
				switch (helpIndex) {
					case 0 :
						// 游戏背景
						subState = 0;
						break;
					case 1 :
						subState = 1;
						break;
					case 2 :
						subState = 2;
						break;
					case 3 :
						subState = 3;
				}
				break;
			case KEY_RIGHT_SOFT :
				if (subState == 10) {
					screenState = SCREEN_MAIN;
				} else {
					subState = 10;
				}
		}
		repaint();
	}

	/**
	 * Fire acts on menuIndex: 0 starts the game, 1 to 4 switch screens, and 5 quits through the
	 * midlet.
	 */
	private void onMainKey(int keyCode) {
		switch (keyCode) {
			case KEY_UP :
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 5;
				}
				break;
			case KEY_DOWN :
				menuIndex++;
				if (menuIndex > 5) {
					menuIndex = 0;
				}
				break;
			case KEY_FIRE :
				// 确定键
				switch (menuIndex) {
					case 0 :
						startGame();
						break;
					case 1 :
						screenState = SCREEN_OPTIONS;
						break;
					case 2 :
						screenState = SCREEN_HELP;
						break;
					case 3 :
						screenState = SCREEN_HISCORE;
						// Scores are loaded before the repaint at the end of this method, so the
						// table shows the stored values.
						loadHighScores();
						break;
					case 4 :
						screenState = SCREEN_ABOUT;
						break;
					case 5 :
						midlet.quit();
						break;
				}
				break;
		}
		repaint();
	}

	/**
	 * Six image references are cleared, and garbage collection requested, before the game is
	 * created. okImage and propsImage stay referenced.
	 */
	private void startGame() {

		if (backgroundImage != null)
			backgroundImage = null;
		if (titleImage != null)
			titleImage = null;
		if (itemImage != null)
			itemImage = null;
		if (selectorImage != null)
			selectorImage = null;
		if (cursorImage != null)
			cursorImage = null;
		if (actionImage != null)
			actionImage = null;
		System.gc();
		midlet.startGame();
	}

	/**
	 * Every screen draws its text in the small font set here.
	 */
	public void paint(Graphics g) {
		g.setFont(smallFont);
		switch (screenState) {
			case SCREEN_MAIN :
				paintMain(g);
				break;
			case SCREEN_OPTIONS :
				paintOptions(g);
				break;
			case SCREEN_HELP :
				paintHelp(g);
				break;
			case SCREEN_HISCORE :
				paintHighScores(g);
				break;
			case SCREEN_ABOUT :
				paintAbout(g);
				break;
		}
	}

	private void paintOptions(Graphics g) {
		int i;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP |Graphics.LEFT );
		String[] optionString = {"声音开", "声音关"};
		for (i = 0; i < 2; i++) {
			g.drawImage(itemImage, 40, 50 + (i * 22), Graphics.TOP
					|Graphics.LEFT );
			g.drawString(optionString[i], 70, 50 + (i * 22), Graphics.TOP
					|Graphics.LEFT );
		}
		// The cursor sits at x 140 on the selected row, e.g. optionIndex 1 gives y 72.
		g.drawImage(cursorImage, 140, 50 + (optionIndex * 22), Graphics.TOP
				|Graphics.LEFT );
		// The clip is reset to the full screen and then narrowed to the 15x15 bottom-right cell,
		// so only that corner of the OK image shows.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
		g.drawImage(okImage, screenWidth - 15, screenHeight - 15,
				Graphics.TOP |Graphics.LEFT);

	}

	/**
	 * Rows are 25 px apart from y 20, with the rank at x 15 and the score at x 65.
	 */
	private void paintHighScores(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP |Graphics.LEFT );
		g.drawString("高分榜", screenWidth / 2, 10, Graphics.TOP |Graphics.LEFT );
		for (int i = 0; i < highScores.length; i++) {
			g.drawString((i + 1) + "........... ", 15, 20 + (25 * i),
					Graphics.TOP |Graphics.LEFT );
			g.drawString(" " + highScores[i], 65, 20 + (25 * i), Graphics.TOP
					|Graphics.LEFT );
		}
		g.drawString("返回", 10, screenHeight - 30, Graphics.TOP
				|Graphics.LEFT );
	}

	private void paintAbout(Graphics g) {

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP |Graphics.LEFT );
		for (int i = 0; i < creditLines.length; i++) {
			g.drawString(creditLines[i], 10, 20 + (15 * i), Graphics.TOP
					|Graphics.LEFT );
		}
		g.drawString("返回", 10, screenHeight - 30, Graphics.TOP
				|Graphics.LEFT );
	}

	/**
	 * Any subState other than 0..3, including 10, falls to default and draws the list with the
	 * cursor at helpIndex.
	 */
	private void paintHelp(Graphics g) {
		String[] helpString = {"1.游戏背景", "2.玩法介绍", "3.按键信息",
				"4.道具说明"};
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP |Graphics.LEFT );
		switch (subState) {
			case 0 :
				for (int i = 0; i < introLines.length; i++) {
					g.drawString(this.introLines[i], 10, 20 + (15 * i),
							Graphics.TOP |Graphics.LEFT );
				}
				break;
			case 1 :
				g.drawString("玩法介绍", screenWidth / 2 - 20, 10, Graphics.TOP
						|Graphics.LEFT );
				for (int i = 0; i < rulesLines.length; i++) {
					g.drawString(rulesLines[i], 15, 30 + 15 * i, Graphics.TOP
							|Graphics.LEFT );
				}
				break;
			case 2 :
				g.drawString("按键说明", screenWidth / 2 - 20, 10, Graphics.TOP
						|Graphics.LEFT );
				for (int i = 0; i < controlLines.length; i++) {
					g.drawString(controlLines[i], 10, 30 + 15 * i,
							Graphics.TOP |Graphics.LEFT );
				}
				break;
			case 3 :
				g.drawString("道具说明", screenWidth / 2 - 20, 10, Graphics.TOP
						|Graphics.LEFT );
				paintHelpItems(g);
				// 道具注释
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(255, 0, 0);
				// length - 4 gives the eight labels that match the eight icons drawn at rows 35 +
				// 20*i.
				for (int i = 0; i < itemLines.length - 4; i++) {
					g.drawString(itemLines[i], 30, 35 + i * 20, Graphics.TOP
							|Graphics.LEFT);
				}
				break;
			default :
				for (int i = 0; i < 4; i++) {
					g.drawImage(itemImage, 30, 50 + (i * 22), Graphics.TOP
							|Graphics.LEFT );
					g.drawString(helpString[i], 60, 50 + (i * 22),
							Graphics.TOP |Graphics.LEFT );
				}
				g.drawImage(cursorImage, 140, 50 + (helpIndex * 22),
						Graphics.TOP |Graphics.LEFT );
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
		// The image is placed 30 px from the right edge but clipped to the last 15 px, so only its
		// columns 15 to 30 are visible.
		g.drawImage(okImage, screenWidth - 30, screenHeight - 15, Graphics.TOP
				|Graphics.LEFT);
	}

	/**
	 * propsImage is used as a strip of 20 px frames. Each cell is clipped to 20x20, and the image
	 * is shifted left so the wanted frame falls in the cell. Example: i=3 draws at x -50, so strip
	 * columns 60..80 appear at x 10..30, y 95. In the second column at x 100, offsets -60, -80,
	 * -100, -160 and -180 show the frames starting at strip columns 160, 180, 200, 260 and 280.
	 */
	private void paintHelpItems(Graphics g) {
		for (int i = 0; i < 8; i++) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(10, 35 + i * 20, 20, 20);
			// 画道具
			g.drawImage(propsImage, 10 - i * 20, 35 + i * 20, Graphics.TOP
					|Graphics.LEFT);
		}
		// 注释
		g.setColor(255, 0, 0);
		// Resets the per-icon clip left by the loop so the text is not clipped away.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawString(itemLines[8], 120, 35, Graphics.TOP |Graphics.LEFT);
		g.drawString(itemLines[9], 120, 70, Graphics.TOP |Graphics.LEFT);
		g.drawString(itemLines[10], 120, 95, Graphics.TOP |Graphics.LEFT);
		g.drawString(itemLines[11], 120, 115, Graphics.TOP |Graphics.LEFT);
		g.clipRect(100, 35, 20, 20);
		g.drawImage(propsImage, -60, 35, Graphics.TOP |Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(100, 55, 20, 20);
		g.drawImage(propsImage, -80, 55, Graphics.TOP |Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(100, 75, 20, 20);
		g.drawImage(propsImage, -100, 75, Graphics.TOP |Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(100, 95, 20, 20);
		g.drawImage(propsImage, -160, 95, Graphics.TOP |Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.clipRect(100, 115, 20, 20);
		g.drawImage(propsImage, -180, 115, Graphics.TOP |Graphics.LEFT);
	}

	/**
	 * Six slot images at y 50 + 22*i; the selector and cursor follow menuIndex, e.g. index 2 gives
	 * y 94.
	 */
	private void paintMain(Graphics g) {
		int i;
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(backgroundImage, 0, 0, Graphics.TOP |Graphics.LEFT );
		g.drawImage(titleImage, 10, 10, Graphics.TOP |Graphics.LEFT );
		for (i = 0; i < 6; i++) {
			g.drawImage(itemImage, 10, 50 + (i * 22), Graphics.TOP
					|Graphics.LEFT );
		}
		g
				.drawImage(selectorImage, 10, 50 + (menuIndex * 22),
						Graphics.TOP |Graphics.LEFT );
		g.drawImage(cursorImage, 140, 50 + (menuIndex * 22), Graphics.TOP
				|Graphics.LEFT );
		g.drawImage(actionImage, 50, 53, Graphics.TOP |Graphics.LEFT );
	}

	/**
	 * Opens the store without creating it; if it cannot be opened, all five slots become 0. Record
	 * IDs start at 1, and record i holds the decimal text of a score for slot i-1. A read or parse
	 * error stops the loop, so slots after that point keep their earlier values.
	 */
	private void loadHighScores() {
		javax.microedition.rms.RecordStore rs = null; // Record Store holding
		// stored
		// highscores
		try {
			// Open up the record store
			rs = javax.microedition.rms.RecordStore.openRecordStore("HiScores",
					false);
		} catch (Exception e) {
		}

		if (rs == null) {
			// Nothing to load
			for (int i = 0; i < 5; i++) {
				highScores[i] = 0;
			}
			return;
		}

		try {
			// Now read in the score from each record
			byte[] raw = new byte[8]; // This is where the score is
			// temporarily stored

			for (int i = 1; i <= rs.getNumRecords(); i++) {

				// The 8-byte buffer is replaced by a larger one when a record does not fit.
				if (rs.getRecordSize(i) > raw.length) {
					raw = new byte[rs.getRecordSize(i)]; // Resize our buffer
				}

				// getRecord returns the byte count, so only those bytes are turned into text.
				int len = rs.getRecord(i, raw, 0); // Next record is loaded into
				// the buffer
				String str = new String(raw, 0, len); // Turn the byte[] array
				// into a String

				highScores[i - 1] = Integer.parseInt(str);

			}
		} catch (Exception e) {
			System.err.println("Failed reading hi scores!");
		}

		// Closing is in its own try so it runs even after a read failure.
		try {
			// Close the record store
			rs.closeRecordStore();
		} catch (Exception e) {
			System.err.println("Failed closing hi score record store!");
		}
	}
}
