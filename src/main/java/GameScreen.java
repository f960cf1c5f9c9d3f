/*
 * Runs the whole game screen as a set of numbered scenes: sceneId decides both what paint draws
 * each frame and how keyPressed reads each key, and changeScene switches scenes, restarts the
 * shared frameCounter and starts or stops the looping music. Gameplay scenes hand updating and
 * painting to GameLogic, queue sprites into SpriteTable, and flushDrawQueue draws that queue in
 * depth order before the HUD and other overlays go on top. Dialogue is read on demand from
 * /res/dialog.txt. Level images are cut from /res/mapedit.spg into imageCache using tables in
 * /res/picFile.bin. Saves go to two records of one RecordStore.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends the MIDP Canvas, so the platform drives it through paint, keyPressed, keyReleased,
 * showNotify and hideNotify. Most state is static, so GameLogic and the other game classes read
 * and change it directly.
 */
public final class GameScreen extends Canvas {

	/**
	 * Scene number that both paint and keyPressed switch on. Some key handlers assign it directly
	 * instead of calling changeScene, which leaves frameCounter, previousSceneId and the music as
	 * they were.
	 */
	public static byte sceneId;
	/**
	 * 0 makes drawScriptedWalk move the hero. Any other value moves each Monster in
	 * GameLogic.sprites whose attackPower equals it.
	 */
	public static byte walkActor;
	/**
	 * changeScene writes the scene being left here, and the pause scene forces it to 3 while it
	 * paints. Settings, help, credits and the save screen read it to choose where Back goes: 2
	 * returns to the main menu and 3 to the pause menu.
	 */
	public static byte previousSceneId;
	private Random random;
	/**
	 * Per-scene tick count that most animated scenes advance once per paint. changeScene resets it
	 * to 0, so each timed scene counts from its first frame. The help screen reuses it as its page
	 * number, and drawWrongCodeFeedback shares it with the puzzle it draws over.
	 */
	public static int frameCounter = 0;
	/**
	 * Created by the first GameScreen and, being static, kept for any later instance.
	 */
	public static GameLogic gameState;
	private static String[] characterNames = {
			"索尼埃",
			"兰登",
			"警察",
			"法希",
			"索菲",
			"提彬",
			"塞拉斯",
			"电话",
			"???"
	};
	/**
	 * Parallel to characterNames: entry n is the AnimTable.frameRefs row for speaker n's icon. Speakers 7
	 * and 8 never draw an icon ("??" is drawn for 8), so their 0 entries are not read.
	 */
	private static int[] characterIconIds = {
			31, 27, 30, 30, 29, 32, 45, 0, 0
	};
	/**
	 * Indexed by element [2] of queue entries in drawInventory, and by selectedItemIndex for the
	 * gameplay message.
	 */
	public static String[] itemNames = {
			"地雷", "日记本", "红外眼镜", "百合钥匙", "麻醉手枪", "黑光灯", "血瓶", "打火机", "解雷器", "蒙娜丽莎",
			"羊皮卷", "解雷器", "特殊钥匙", "索尼埃尸体", "*键保存", "弹夹"
	};
	/**
	 * Index into itemNames passed to gameState.drawMessage while gameState.showMessage is set in
	 * scene 7.
	 */
	public static byte selectedItemIndex;
	/**
	 * Entry 0 scrolls during a scene transition whose shiftMode is not 0. Entry 1 is shown over
	 * the intro on stage 22. Entry 2 holds the grid puzzle instructions, and entry 3 scrolls on
	 * the ending screen.
	 */
	private static String[] storyTexts = {
			"在很久以前的法国，存在着一个叫“法国隐修会”的古老组织，所有的成员都为了维护一个惊天的大秘密而存在着。而这个秘密是教皇不愿意让大众知道的。卢浮宫博物馆馆长索尼埃就是这个组织的重要人物之一，当他意识到秘密的知情人纷纷遭遇不测之后，他约了精通符号学的兰登教授在博物馆相见.........",
			"圣杯的秘密啊!\n沉睡在满天繁星的房间里,\n热血的勇士啊!\n请揭开女神的面纱吧,\n让世人看清楚她美丽的眼睛\n在痛苦的流泪…… ",
			"这是一组由“0”和“1”组成的数字密码锁，必须把所有数字都复位“1”才能打开密码装置",
			"兰登救出了索菲，杀害索尼埃的幕后凶手也已经现形。隐修会为之流血牺牲誓死守护的秘密也呼之欲出了。到底圣杯是什么？墓室的主人是谁？耶稣是谁？在沉默中，索菲仿佛已经意识到了些什么......想探求错综复杂的终极解答吗？血腥命案下面暗藏了多少秘密"
	};
	/**
	 * Indexed by element [2] of the selected queue entry. drawInventory wraps the chosen text to
	 * 140 px and shows linesPerPage lines at a time.
	 */
	private static String[] itemDescriptions = {
			/* 0 地雷*/
			"可以安装的爆炸装置，有很强的威力,安装后可以一次炸死敌人 ",
			/* 1 日记本*/
			"1099年，一个叫戈弗提的国王攻占了耶路撒冷，并在那里创建了郇山隐修会，初衷是为了世代守护一个天大的秘密。他们在索罗门神庙的废墟下埋藏着一些文件.\n为了保护废墟中的文件，他们成立了一支武装队伍由九名骑士组成的“圣殿武士团”，打着保护朝圣者的旗号，实则真正目标是取出埋藏在神庙废墟下的文件.\n学者们一致认为：武士团在废墟下发现了些什么……这一发现使他们变得极为富有，极为有权势。",
			/* 2 红外眼镜 */
			"索菲提供的可以用来探测红外线的装置，必须装备以后使用，可以在特定场所看到一些肉眼所看不见的射线",
			/* 3 百合钥匙*/
			"索尼埃留的半把百合钥匙，好象有什么特别的用途",
			/* 4 麻醉手枪*/
			"装满麻醉药物的手枪，可以将敌人一枪打晕，但是不能致命",
			/* 5 黑光灯*/
			"索菲提供的可以用来看见用特殊笔留下的字迹，必须装备后使用,在索尼埃尸体可以看到特殊的数据",
			/* 6 血瓶*/
			"恢复生命数值的药物，使用以后有效果，一次可以恢复生命值50点",
			/* 7 打火机*/
			"塞拉斯身上掉下的打火机，好象能派上什么用场，能点燃烛台的灯火",
			/* 8 解雷器*/
			"可以拆解地雷的装置，使用以后可以得到爆炸物地雷",
			/* 9 蒙娜丽莎*/
			"索尼埃在蒙娜丽莎画像旁边的留言：\n美丽的女神啊栖息在岩间圣洁的玛利亚啊让我睁开混沌的眼！好象提示的是我应该去岩间圣母展厅调查一下那幅名画",
			/* 10 羊皮卷*/
			"隐修会的隐石啊!神的设计！那是个光滑的白色大理石圆筒，有网球罐那么大，非常精致。它看上去远比普通的圆柱形石头复杂，因为它好像是由好几块小石头拼凑成的。\n一个精致的铜框里叠放着六个大理石圆盘，就像一个管状的万花筒、圆筒的两端也用大理石粘着，根本无法看到圆柱内部。因为听到过液体的声,音，这个圆筒是中空的。密码筒的工作原理跟自行车上的号码锁一样。如果你把这些转盘上的数字正确地排成一行，锁就打开了。这个密码筒有3个转盘。把它们转到正确的位置，整个圆筒就会自动打开了。",
			/* 11 解雷器*/
			"可以拆解地雷的装置，使用以后可以得到爆炸物地雷,在下蹬状态，按“#”使用",
			/* 12 特殊钥匙*/
			"一把有特殊标记的钥匙，好象是一些密室的钥匙，有什么特殊的用途，好象是打开一些重要装置的钥匙",
			/* 13 索尼埃尸体*/
			"从索尼埃的留言中挑出关键字，那是索尼埃真正想告诉你的。从左到右，对每行文字进行排序。输入关键文字对应的数字。"
	};
	/**
	 * Indexed by gameState.spawnIndex. drawCallout gives indexes 14 to 17 extra effects
	 * when their label closes.
	 */
	private static String[] actionLabels = {
			"上键攀爬",
			"镭射枪危险",
			"地雷危险",
			"踩晕敌人",
			"上键隐藏",
			"背后袭击",
			"*键打开开关",
			"电梯启动",
			"*键检查",
			"可以进入",
			"门已上锁",
			"暂时无法进入",
			"电梯总开关",
			"电梯可使用",
			"得到麻醉枪",
			"残破手卷",
			"血瓶",
			"解雷器",
			"特殊钥匙",
			"好象进不去",
			"有些文字",
			"*键保存",
			"#键触发"
	};

	public static String[] loreText = {
			"世人被蒙蔽了双眼\n无视女神的婀娜\n那美丽的身姿啊\n被裹上了死神的莎衣"
	};
	//修改答案在这里
	private String[] answers = {"蒙娜丽莎", "715"};
	/**
	 * Rows of candidate characters for the number puzzle. The nth key press picks its character
	 * from row n, so at least four rows are needed while answers[0] has four characters. They are
	 * drawn 16 px apart from y 125.
	 */
	public static String[] riddleLines;

	/**
	 * Index of the inventory entry in GameLogic.queue that drawInventory shows. The scene 24 key
	 * handler keeps it between 0 and queue.size() - 1.
	 */
	public static byte selectedInventoryIndex;
	public String message;
	/**
	 * Counts puzzle frames for the input cursor, which is drawn only when blinkTick % 6 is 0, so
	 * on one frame in six.
	 */
	public int blinkTick = 0;
	/**
	 * Grid size for the light-toggle puzzle. puzzleGrid is sized from these once, at construction,
	 * so changing them later does not resize it.
	 */
	public int gridWidth = 3;
	public int gridHeight = 3;
	/**
	 * Cursor cell in the grid puzzle. The scene 28 arrow keys keep it inside the grid.
	 */
	public int cursorRow = 0;
	public int cursorCol = 0;
	/**
	 * Cells hold only the string literals "0" and "1". toggleNeighbors and isPuzzleSolved compare
	 * cells with ==, which matches because Java interns equal literals, so any other code that
	 * fills cells must use the same literals.
	 */
	public String puzzleGrid[][] = new String[gridWidth][gridHeight];
	/**
	 * Lines of the current item description. drawInventory sets them each frame and the scene 24
	 * handler reads them to limit paging.
	 */
	public String[] wrappedLines;
	/**
	 * Zero-based description page. It goes back to 0 on leaving the inventory or moving to another
	 * item.
	 */
	public byte pageIndex = 0;
	public int linesPerPage = 4;
	private static final String creditLines[] = {
			"示例-中国地区发行商",
			"www.publisher.example",
			"000-00000000-000",
			"support@publisher.example",
	};
	/**
	 * Help page count, computed in drawHelp. The scene 5 key handler reads it, so it is 0 until
	 * the help screen has painted once.
	 */
	private int pageCount;
	/**
	 * Help text wrapped to 160 px on first display and kept for later visits.
	 */
	private String[] helpLines;
	private int pauseMenuIndex = 0;
	/**
	 * Order matches the menuIndex switch in keyPressed: 0 starts loading (scene 1), 1 opens saves
	 * (30), 2 help (5), 3 settings (4), 4 credits (6) and 5 quits. Only the selected label is
	 * drawn.
	 */
	public String[] mainMenuItems = {
			"新游戏",
			"载入游戏",
			"帮    助",
			"游戏设置",
			"关    于",
			"退出游戏"
	};
	/**
	 * Order matches the pauseMenuIndex switch: resume, settings, help, then back to the main menu.
	 */
	public String[] pauseMenuItems = {
			"继续游戏",
			"游戏设置",
			"帮   助",
			"回主菜单"
	};
	public String[] settingsItems = {
			"音    效",
			"游戏难度"
	};
	/**
	 * drawSettings picks a label from these by soundEnabled and GameLogic.hardMode.
	 */
	public String[] onOffLabels = {"开", "关"};
	public String[] difficultyLabels = {"普通", "困难"};
	/**
	 * Selection shared by the main menu, settings and the save screen. The main menu and settings
	 * reset it to 0 when left.
	 */
	private byte menuIndex = 0;
	/**
	 * Characters typed for the number puzzle (scene 26) and the code entry (scene 21). Once the
	 * buffer reaches the answer length, each checker empties it, whether it matched or not.
	 */
	public static StringBuffer inputBuffer = new StringBuffer();
	/**
	 * While true, drawWrongCodeFeedback shows its error box and the digit keys add nothing to
	 * inputBuffer. It clears itself after the box closes.
	 */
	public static boolean inputError;
	/**
	 * Select key stored by keyPressed for the dialogue code to poll through consumeKey.
	 * keyReleased clears it, so a press counts only while the key is held.
	 */
	public static int pendingKey;
	/**
	 * The four image tables read from /res/picFile.bin. Each *ImageIds entry names a segment of
	 * /res/mapedit.spg, and the matching row of *ImageIndexes lists the imageCache slots cut from
	 * that segment.
	 */
	public static short[] mainImageIds = null;
	public static short[][] mainImageIndexes = null;
	public static short[] overlayImageIds = null;
	public static short[][] overlayImageIndexes = null;
	/**
	 * When true, each level load also reads the main tables and cuts their sub-images, not only
	 * the level's overlay set.
	 */
	public static boolean fullImageLoad = true;
	/**
	 * Rises by one for each sub-image cut, capped at 800. The loading bar is loadProgress / 8 px
	 * wide, so it tops out at 100 px.
	 */
	public static int loadProgress;
	/**
	 * Decoded segment images, one for each gap between entries of AnimTable.segmentOffsets, hence
	 * length - 1. Each one is dropped right after its sub-images are cut.
	 */
	public static Image[] images = new Image[AnimTable.segmentOffsets.length - 1];
	/**
	 * Sub-images addressed by AnimTable.shapes row and reached through AnimTable.frameRefs.
	 * loadImagesFor allocates the array once and clearImageCache empties it.
	 */
	public static Image[] imageCache;
	/**
	 * drawDialogueLine sets this when the text runs out, so drawDialogueFrame plays its closing
	 * animation.
	 */
	public static boolean dialogueFinished;
	/**
	 * Step of the fade in drawFadePolygon. The eighth step triggers the stage load.
	 */
	public static int fadeStep = 0;
	/**
	 * Raw text of the current dialogue block, from after its opening '|' up to and including the
	 * closing '|'. Null makes the next draw load the block for dialogIndex.
	 */
	public static String dialogText;
	/**
	 * Which '|'-delimited block of /res/dialog.txt to show. A negative value makes the dialogue
	 * drawers do nothing.
	 */
	public static byte dialogIndex;
	/**
	 * Dialogue layout: 0 draws a bubble over the world, 1 the full-screen frame, and 2 the bubble
	 * plus code entry. When the frame closes, 1 returns to scene 15 and any other value goes to
	 * scene 11.
	 */
	public static byte dialogMode;
	/**
	 * Which '&'-started section of dialogText is shown now.
	 */
	public static byte dialogPage = 0;
	private static String currentLine;
	/**
	 * Which chunk of currentLine is shown. Each chunk is 7 + charsPerLine characters long.
	 */
	public static int dialogCharIndex;
	/**
	 * Kept between lines, so a line without a speaker header keeps the previous speaker.
	 */
	public int speakerIndex;
	/**
	 * Assigned twice per dialogue draw. First it is 7 - (name length + 1), which sizes the chunk;
	 * then it is 4 for two-character names or 3 otherwise, which is the split point inside the
	 * chunk. Every name here has 2 or 3 characters, so both steps give 4 or both give 3, making
	 * chunks of 11 or 10 characters. The advance code reads whatever value is left.
	 */
	private static int charsPerLine;
	/**
	 * -1 means no HUD icon slide is running. Once it is set to 0 or more, drawHud adds 2 per frame
	 * until it passes 40.
	 */
	public static byte slideOffset = -1;
	/**
	 * Slots match audioFiles: 0 to 3 are WAV effects, 4 loops on the main menu and 5 loops in
	 * scene 10.
	 */
	public static Player[] audioPlayers = new Player[6];
	public static String[] audioFiles = {"hit.wav", "shoot1.wav", "shoot2.wav", "walk.wav", "ui.mid", "14.mid"};
	public static boolean soundEnabled = true;
	/**
	 * Opened and closed within each save, load and slot-list call.
	 */
	public static RecordStore recordStore;
	/**
	 * Record id used by saveGame and loadGame, always 1 or 2.
	 */
	public static int saveSlot = 1;
	/**
	 * Raw records 1 and 2 read by loadSaveSlots. A one-byte record marks an empty slot; otherwise
	 * byte 0 is the saved stage.
	 */
	public static byte[][] saveSlotData = new byte[2][];

	/**
	 * Image 1 is requested here and again by drawSplash. The first four audio files get WAV
	 * players and the rest get MIDI players.
	 */
	public GameScreen() {
		setFullScreenMode(true);
		SpriteTable.loadImage((byte) 1);
		random = new Random();

		sceneId = 0;
		previousSceneId = 0;
		if (gameState == null) {
			gameState = new GameLogic();
		}
		SpriteTable.loadMapData("/res/mapedit.init.bin");
		loadAudio(audioFiles, 4);
	}

	/**
	 * Draws the title image and only the selected label. Left and right cycle through
	 * mainMenuItems.
	 */
	private void drawMainMenu(Graphics g) {
		SpriteTable.loadImage((byte) 3);
		//标题图
		g.drawImage(SpriteTable.images[3], 0, 0, 0);
		g.setFont(AnimatedSprite.smallFont);
		//新游戏/载入游戏/关于/退出游戏
		SpriteTable.drawOutlinedText(g, mainMenuItems[menuIndex], 88, 200, Graphics.BOTTOM | Graphics.HCENTER, 0xff0000, 0xffffff);
	}

	/**
	 * Translating by the negative camera offset and adding that offset back to each position
	 * leaves the items at fixed screen spots. They sit in 30 px rows from y 50, and ">>" at x 40
	 * marks the selection.
	 */
	private void drawPauseMenu(Graphics g) {
		g.translate(-TileMap.cameraX, -TileMap.cameraY);
		for (int i = 0; i < pauseMenuItems.length; i++) {
			SpriteTable.drawHighlightedText(g, pauseMenuItems[i], 88 + TileMap.cameraX, (50 + (i * 30)) + TileMap.cameraY, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		}
		g.drawString(">>", 40 + TileMap.cameraX, (50 + (30 * pauseMenuIndex)) + TileMap.cameraY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Fills the fixed 176 x 220 screen that every scene here assumes.
	 */
	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 176, 220);
	}

	private static void drawSplash(Graphics g) {
		// The constructor runs before the MIDlet exists, when a host may not find images yet;
		// loadImage only loads while the slot is still empty.
		SpriteTable.loadImage((byte) 1);
		g.drawImage(SpriteTable.images[1], 0, 0, 0);
		frameCounter++;
		// The splash shows for 11 frames, then the main menu opens.
		if (frameCounter > 10) {
			changeScene((byte) 2);
		}
	}

	/**
	 * Scene switches that need a clean timer go through here. frameCounter and dialogueFinished
	 * reset, the gameplay message hides, and entering scene 30 re-reads both save records. Music 4
	 * loops only in scene 2 and music 5 only in scene 10; a loop count of -1 repeats until
	 * stopped, and every other scene stops both.
	 */
	public static final void changeScene(byte newScene) {
		previousSceneId = sceneId;
		sceneId = newScene;
		frameCounter = 0;
		dialogueFinished = false;
		gameState.showMessage = false;
		if (sceneId == 30) {
			saveSlot = 1;
			loadSaveSlots();
		}
		if (sceneId == 2) {
			playSound(4, -1);
		} else {
			stopSound(4);
		}
		if (sceneId == 10) {
			playSound(5, -1);
		} else {
			stopSound(5);
		}
	}

	public final void paint(Graphics g) {
		// Resets the clip each frame, because several scenes leave a smaller clip or a translation
		// behind.
		g.setClip(0, 0, 176, 220);

		switch (sceneId) {
			case 0:
				drawSplash(g);
				flushDrawQueue(g);
				break;
			case 1:
				fillScreen(g, 0x0);
				drawLoadingStart(g);
				flushDrawQueue(g);
				break;
			case 2:
				fillScreen(g, 0x0);
				drawMainMenu(g);
				flushDrawQueue(g);
				break;
			case 3:
				// Keeps previousSceneId at 3 while the pause menu shows. Its key handler opens
				// settings and help by assigning sceneId directly, and their Back keys read
				// previousSceneId.
				previousSceneId = 3;
				fillScreen(g, 0x0);
				drawPauseMenu(g);
				flushDrawQueue(g);
				break;
			case 4:
				fillScreen(g, 0x0);
				drawSettings(g);
				break;
			case 5:
				fillScreen(g, 0x0);
				drawHelp(g);
				break;
			case 6:
				fillScreen(g, 0x0);
				drawCredits(g);
				flushDrawQueue(g);
				break;
			case 7:
				fillScreen(g, 0x0);
				// Game logic advances before painting, so the frame shows the updated state.
				gameState.update();
				gameState.paint(g);
				flushDrawQueue(g);
				if (gameState.showMessage) {
					gameState.drawMessage(g, itemNames[selectedItemIndex]);
				}
				if (Player2.gogglesOn) {
					drawLightCone(g);
				}
				drawSpecialMarkers(g);
				if (!GameLogic.idle) {
					drawHud(g);
				}
				// On hero state 36, 15 black bands 14 px apart grow one pixel taller each frame.
				// After 16 frames the game-over scene 12 starts.
				if (GameLogic.hero.state == 36) {
					for (int i = 0; i <= 14; i++) {
						g.setColor(0x0);
						g.fillRect(TileMap.cameraX, TileMap.cameraY + i * 14, 176, frameCounter);
					}
					frameCounter++;
					if (frameCounter > 15) {
						changeScene((byte) 12);
						frameCounter = 0;
					}
				}
				break;
			case 9:
				fillScreen(g, 0);
				g.setColor(0xffffff);
				g.drawString("暂     停", 88, 110, Graphics.TOP | Graphics.HCENTER);
				flushDrawQueue(g);
				break;
			case 10:
				drawDialogueFrame(g, TileMap.cameraX, TileMap.cameraY);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				break;
			case 11:
				fillScreen(g, 0x0);
				drawReveal(g);
				break;
			case 12:
				fillScreen(g, 0x0);
				drawGameEnd(g);
				break;
			case 13:
				fillScreen(g, 0x0);
				gameState.update();
				gameState.paint(g);
				flushDrawQueue(g);
				break;
			case 14:
				fillScreen(g, 0x0);
				gameState.paint(g);
				flushDrawQueue(g);
				drawHud(g);
				drawHotbar(g);
				break;
			case 15:
				fillScreen(g, 0x0);
				gameState.updateWorld();
				gameState.paint(g);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				if (!GameLogic.idle) {
					drawHud(g);
				}
				// When runMission returns true, the mission phase ends and normal play resumes in
				// scene 7, with hero.upHeld cleared.
				if (gameState.runMission()) {
					changeScene((byte) 7);
					GameLogic.hero.upHeld = false;
				}
				break;
			case 17:
				drawFadeScreen(g);
				break;
			case 18:
				g.setColor(0);
				g.fillRect(TileMap.cameraX, TileMap.cameraY, 176, 220);
				g.translate(-TileMap.cameraX, -TileMap.cameraY);
				// Scene 18 shows the newly loaded stage with the camera centred on the hero, then
				// drawWipe opens the view.
				TileMap.centerCamera(GameLogic.hero.drawX, GameLogic.hero.drawY, GameLogic.hero.facingLeft);

				GameLogic.view.render(g);
				gameState.drawSprites();
				gameState.drawBlocks();
				flushDrawQueue(g);
				drawHud(g);
				drawWipe(g);
				break;
			case 19:
				gameState.paint(g);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				break;
			case 20:
				fillScreen(g, 0x0);
				drawScriptedWalk(g);
				break;
			case 21:
				fillScreen(g, 0x0);
				drawScriptDialogue(g);
				break;
			case 22:
				fillScreen(g, 0x0);
				gameState.updateMovers();
				drawSceneTransition(g);
				break;
			case 23:
				fillScreen(g, 0x0);
				GameLogic.hero.processInput();
				gameState.updateWorld();
				// In dirMode 2 the camera stays on the callout target instead of following the
				// hero.
				if (gameState.dirMode != 2) {
					GameLogic.followHero();
				}
				drawCallout(g);
				break;
			case 24://道具界面
				drawInventory(g);
				break;
			case 26:
				//谜题关卡
				drawNumberPuzzle(g);
				break;
			case 27:
				gameState.updateWorld();
				drawIntroText(g);
				break;
			case 28:
				drawGridPuzzle(g);
				break;
			case 29:
				g.setClip(0, 0, 176, 208);
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.setColor(0xff0000);
				g.drawString("Mess" + message, 50, 50, 0);
				break;
			case 30:
				//存档界面
				fillScreen(g, 0);
				drawSaveRecords(g);
				break;
			case 31:
				drawLoadingGame(g);
				break;
			case 32:
				fillScreen(g, 0);
				gameState.paint(g);
				flushDrawQueue(g);
				drawEndingScreen(g);
				break;
			default:
				break;
		}
		// Scenes 11, 15 and 16 also get the HUD drawn here, unless the game is idle.
		if (!GameLogic.idle && (sceneId == 16 || sceneId == 11 || sceneId == 15)) {
			drawHud(g);
		}
	}

	/**
	 * Scrolls storyTexts[3]. Once SpriteTable.scrolling turns false, it returns to the main menu
	 * and clears the image cache, the stage and the game state.
	 */
	private static void drawEndingScreen(Graphics g) {
		SpriteTable.drawScrollText(g, TileMap.cameraX, TileMap.cameraY, storyTexts[3]);
		if (!SpriteTable.scrolling) {
			changeScene((byte) 2);
			clearImageCache();
			gameState.clearStage();
			gameState.reset();
		}
	}

	/**
	 * Draws two 136 x 60 slot boxes 80 px apart and outlines the one at y 20 + menuIndex * 80 in
	 * red. Each non-empty slot is labelled with the area name for its saved stage.
	 */
	private void drawSaveRecords(Graphics g) {
		g.setColor(0);
		g.setFont(AnimatedSprite.smallFont);
		g.fillRect(0, 0, TileMap.viewWidth, TileMap.viewHeight);
		SpriteTable.drawOutlinedText(g, "游戏记录", 88, 18, Graphics.BOTTOM | Graphics.HCENTER, 0xff0000, 0xffffff);
		g.setColor(0x34e51d);
		g.drawRect(20, 20, 136, 60);
		g.drawRect(20, 100, 136, 60);
		g.setColor(255, 0, 0);
		g.drawRect(20, 20 + (menuIndex * 80), 136, 60);
		// A one-byte record is the empty marker. Otherwise byte 0 is the stage that saveGame
		// writes first, used to index TileMap.areaNames.
		if (saveSlotData[0].length == 1) {
			g.setColor(0xffffff);
			g.drawString("没有记录", TileMap.viewWidth / 2, 50, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			SpriteTable.loadImage((byte) 11);
			g.setColor(0xffffff);
			g.drawImage(SpriteTable.images[11], 25, 25, Graphics.TOP | Graphics.LEFT);
			String[] str = SpriteTable.wrapText(TileMap.areaNames[saveSlotData[0][0]], AnimatedSprite.smallFont, 80);
			for (int i = 0; i < str.length; i++) {
				g.drawString(str[i], 88, 47 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
		if (saveSlotData[1].length == 1) {
			g.setColor(0xffffff);
			g.drawString("没有记录", TileMap.viewWidth / 2, 130, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		SpriteTable.loadImage((byte) 11);
		g.setColor(0xffffff);
		g.drawImage(SpriteTable.images[11], 25, 125, Graphics.TOP | Graphics.LEFT);
		String[] str = SpriteTable.wrapText(TileMap.areaNames[saveSlotData[1][0]], AnimatedSprite.smallFont, 80);
		for (int i = 0; i < str.length; i++) {
			g.drawString(str[i], 88, 137 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Draws a translucent red triangle (alpha 0x55), 60 px long and 70 px tall, from a point 32 px
	 * above drawY, pointing the way the hero faces. It is drawn only in hero states 8, 65, 66, 0
	 * and 1.
	 */
	private static void drawLightCone(Graphics g) {
		//红外线绘制
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		if (GameLogic.hero.state == 8 || GameLogic.hero.state == 65 || GameLogic.hero.state == 66 || GameLogic.hero.state == 0 || GameLogic.hero.state == 1) {
			if (!GameLogic.hero.facingLeft) {
				dg.fillPolygon(new int[]{GameLogic.hero.drawX + 4, GameLogic.hero.drawX + 4 + 60, GameLogic.hero.drawX + 4 + 60}, 0,
						new int[]{GameLogic.hero.drawY - 32, GameLogic.hero.drawY - 32 + 35, GameLogic.hero.drawY - 32 - 35}, 0,
						3, 0x55ff0000);
			} else {
				dg.fillPolygon(new int[]{GameLogic.hero.drawX - 8, GameLogic.hero.drawX - 8 - 60, GameLogic.hero.drawX - 8 - 60}, 0,
						new int[]{GameLogic.hero.drawY - 32, GameLogic.hero.drawY - 32 + 35, GameLogic.hero.drawY - 32 - 35}, 0,
						3, 0x55ff0000);
			}
		}
	}

	/**
	 * Shows the paused world for gameState.waitTime frames, with storyTexts[1] over it on stage
	 * 22, then moves to scene 15.
	 */
	private void drawIntroText(Graphics g) {
		//剧情对话界面

		frameCounter++;
		if (frameCounter < gameState.waitTime) {
			gameState.paint(g);
			flushDrawQueue(g);
			drawSpecialMarkers(g);
			if (!GameLogic.idle) {
				drawHud(g);
			}
			if (GameLogic.stage == 22) {
				String[] dialogStr = SpriteTable.wrapText(storyTexts[1], AnimatedSprite.smallFont, 150);
				g.setColor(0);
				g.setFont(AnimatedSprite.smallFont);
				for (int i = 0; i < dialogStr.length; i++) {
					g.drawString(dialogStr[i], TileMap.cameraX + TileMap.viewWidth / 2, TileMap.cameraY + 55 + 2 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
		} else {
			changeScene((byte) 15);
		}
	}

	private static void drawWrongCodeFeedback(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Frames 1 to 4 grow a translucent box 8 px taller per frame around the view's centre;
		// frame 3 gives 24 px. Frames 5 to 19 show the full 32 px box with its text. Frame 20
		// clears inputError and frameCounter, so typing resumes.
		if (inputError) {
			frameCounter++;
			g.setColor(0, 255, 0);
			g.setFont(AnimatedSprite.smallFont);
			//展开提示框
			if (frameCounter <= 4) {
				g.setColor(0);
				dg.fillPolygon(new int[]{44, 88 + 44, 88 + 44, 44}, 0,
						new int[]{(TileMap.viewHeight >>> 1) - frameCounter * 4, (TileMap.viewHeight >>> 1) - frameCounter * 4,
								(TileMap.viewHeight >>> 1) + frameCounter * 4, (TileMap.viewHeight >>> 1) + frameCounter * 4}, 0,
						4, 0x5000cccc);
			} else if (frameCounter >= 4 && frameCounter < 20) {
				g.setColor(0);
				g.drawRect(44, (TileMap.viewHeight >>> 1) - 16, 88, 32);
				dg.fillPolygon(new int[]{44, 88 + 44, 88 + 44, 44}, 0,
						new int[]{(TileMap.viewHeight >>> 1) - 16, (TileMap.viewHeight >>> 1) - 16,
								(TileMap.viewHeight >>> 1) + 16, (TileMap.viewHeight >>> 1) + 16}, 0,
						4, 0x5000cccc);
				g.setColor(0x0fffffff);
				g.drawString("输入错误", TileMap.viewWidth >>> 1, (TileMap.viewHeight >>> 1) + AnimatedSprite.smallFont.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				inputError = false;
				frameCounter = 0;
			}
		}
	}

	/**
	 * Each key adds one character taken from riddleLines. Once four are typed, the buffer is
	 * compared with answers[0]: a match clears the state and returns to scene 15, while a mismatch
	 * starts the error box and empties the buffer.
	 */
	private void drawNumberPuzzle(Graphics g) {
		drawTiledBackground(g);
		g.setColor(255, 0, 0);
		g.setFont(AnimatedSprite.smallFont);
		g.setColor(0x8a4807);
		g.fillRect(0, 110, TileMap.viewWidth, TileMap.viewHeight - 105);
		g.setColor(0xdf9327);
		g.drawRect(5, 120, TileMap.viewWidth - 10, 80);
		for (int i = 0; i < 5; i++) {
			g.setColor(0xa1580b + 4 * i);
			g.drawRect(i, i, TileMap.viewWidth - i * 2, 55 - i);
			g.drawRect(i, i + 55, TileMap.viewWidth - i * 2, 55 - i);
		}
		g.setColor(0xdf9327);
		g.drawRect(5, 5, TileMap.viewWidth - 10, 50);
		g.drawRect(5, 60, TileMap.viewWidth - 10, 50);
		// Draws the two frames of AnimTable.frameRefs row 28, which releaseUnusedImages leaves in
		// the cache.
		g.drawImage(imageCache[AnimTable.frameRefs[28][1][0][0]], TileMap.viewWidth >>> 1, 85, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(imageCache[AnimTable.frameRefs[28][1][0][3]], TileMap.viewWidth >>> 1, 85, Graphics.VCENTER | Graphics.HCENTER);
		for (int i = 0; i < riddleLines.length; i++) {
			g.setColor(0);
			g.drawString(riddleLines[i], TileMap.viewWidth / 2, 125 + 16 * i, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("输入谜题相关的数字:", TileMap.viewWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
		if ((blinkTick++) % 6 == 0) {
			g.drawString("_", TileMap.viewWidth / 2, 28, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString(inputBuffer.toString(), TileMap.viewWidth / 2, 26, Graphics.TOP | Graphics.HCENTER);
		drawWrongCodeFeedback(g);
		if (inputBuffer.length() == 4 && inputBuffer.toString().equals(answers[0])) {
			pendingKey = 0;
			changeScene((byte) 15);
			inputBuffer.delete(0, inputBuffer.length());
			inputError = false;
		} else if (inputBuffer.length() == 4 && !(inputBuffer.toString().equals(answers[0]))) {
			inputError = true;
			inputBuffer.delete(0, inputBuffer.length());
		}
	}

	// 翻转指定格子及其上下左右相邻的格子
	private static void toggleNeighbors(int row, int col, int width, int height, String gameGrid[][]) {
		// Flips the chosen cell, then each in-bounds neighbour above, below, left and right.
		// Flipping the same cell twice restores the grid, so every toggle undoes itself.
		if (gameGrid[row][col] == "0") {
			gameGrid[row][col] = "1";
		} else {
			gameGrid[row][col] = "0";
		}
		// When col is within 0 to width - 1, the flat-index test (row - 1) * width + col >= 0
		// holds exactly when row is at least 1, and the row + 1 test holds exactly when row is
		// below height - 1. In a 3 x 3 grid, row 0 col 2 gives -1, so the cell above is skipped.
		if ((row - 1) * width + col >= 0) {
			if (gameGrid[row - 1][col] == "0") {
				gameGrid[row - 1][col] = "1";
			} else {
				gameGrid[row - 1][col] = "0";
			}
		}
		if ((row + 1) * width + col < width * height) {
			if (gameGrid[row + 1][col] == "0") {
				gameGrid[row + 1][col] = "1";
			} else {
				gameGrid[row + 1][col] = "0";
			}
		}
		if ((col - 1) >= 0) {
			if (gameGrid[row][col - 1] == "0") {
				gameGrid[row][col - 1] = "1";
			} else {
				gameGrid[row][col - 1] = "0";
			}
		}
		if ((col + 1) < width) {
			if (gameGrid[row][col + 1] == "0") {
				gameGrid[row][col + 1] = "1";
			} else {
				gameGrid[row][col + 1] = "0";
			}
		}
	}

	/**
	 * Returns false at the first cell that is not "1", so the grid counts as solved only when
	 * every cell is "1".
	 */
	private boolean isPuzzleSolved() {
		for (int i = 0; i < gridHeight; i++) {
			for (int j = 0; j < gridWidth; j++) {
				if ((puzzleGrid[j][i] != "1") || (puzzleGrid[j][i].equals("0"))) {
					return false;
				}
			}
		}
		return true;
	}

	private void drawGridPuzzle(Graphics g) {
		frameCounter++;
		// Frame 1 sets every cell to "1" and frame 2 applies three random toggles to that solved
		// grid, so toggling the same cells again always solves it. Drawing starts on frame 3.
		if (frameCounter < 3) {
			if (frameCounter == 1) {
				for (int i = 0; i < gridHeight; i++) {
					for (int j = 0; j < gridWidth; j++) {
						puzzleGrid[j][i] = "1";
					}
				}
			} else if (frameCounter == 2) {
				for (int i = 0; i < 3; i++) {
					// Math.abs(nextInt() % 3) gives 0 to 2. Two draws of the same cell cancel out,
					// and a grid that comes back solved ends the puzzle on frame 3.
					toggleNeighbors(Math.abs(random.nextInt() % 3), Math.abs(random.nextInt() % 3), gridWidth, gridHeight, puzzleGrid);
				}
			}
		} else {
			g.setColor(0);
			g.setFont(AnimatedSprite.smallFont);
			drawTiledBackground(g);
			String[] dialogStr = SpriteTable.wrapText(storyTexts[2], AnimatedSprite.smallFont, 120);
			for (int i = 0; i < dialogStr.length; i++) {
				g.drawString(dialogStr[i], 60, 5 + AnimatedSprite.smallFont.getHeight() * i + 6, Graphics.TOP | Graphics.LEFT);
			}
			// Requested every frame; as the note in drawSplash says, loadImage only loads into an
			// empty slot. Both images are unloaded once the puzzle is solved.
			SpriteTable.loadImage((byte) 4);
			SpriteTable.loadImage((byte) 5);
			g.drawImage(imageCache[AnimTable.frameRefs[8][0][0][0]], 35, 59, Graphics.VCENTER | Graphics.HCENTER);
			for (int i = 0; i < gridHeight; i++) {
				for (int j = 0; j < gridWidth; j++) {
					g.drawImage(SpriteTable.images[5], 21 + j * 50, 120 + i * 22, Graphics.TOP | Graphics.LEFT);
					g.drawString(puzzleGrid[i][j], 19 + j * 50 + SpriteTable.images[5].getWidth() / 2, 122 + i * 22, Graphics.TOP | Graphics.LEFT);
				}
			}
			g.setColor(255, 0, 0);
			g.drawString(puzzleGrid[cursorRow][cursorCol], 19 + cursorCol * 50 + SpriteTable.images[5].getWidth() / 2, 122 + cursorRow * 22, Graphics.TOP | Graphics.LEFT);
			if (isPuzzleSolved()) {
				changeScene((byte) 15);
				SpriteTable.unloadImage((byte) 4);
				SpriteTable.unloadImage((byte) 5);
			}
		}
	}


	/**
	 * Covers 176 x 208 px with 11 x 13 tiles of 16 px each.
	 */
	private void drawTiledBackground(Graphics g) {
		fillScreen(g, 0);
		SpriteTable.loadImage((byte) 2);
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 13; j++) {
				g.drawImage(SpriteTable.images[2], i * 16, j * 16, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Each queue entry is an int[3]. Element [0] is an AnimTable.frameRefs row, with 0 and -1 drawn
	 * specially, and element [2] indexes itemNames and itemDescriptions. selectedInventoryIndex
	 * must be a valid queue index whenever the queue is non-empty.
	 */
	private void drawInventory(Graphics g) {
		drawTiledBackground(g);
		int[] current = new int[3];
		// With an empty queue, current stays {0, 0, 0}, but it is only used inside the non-empty
		// checks below.
		if (!GameLogic.queue.isEmpty()) {
			current = (int[]) GameLogic.queue.elementAt(selectedInventoryIndex);
		}
		g.setColor(0x8a4807);
		g.drawRect(8, 11, 59, 57);
		if (!GameLogic.queue.isEmpty()) {
			// Frame codes 0 and -1 map to fixed art. Any other value is itself the frameRefs row.
			if (current[0] == 0) {
				g.drawImage(imageCache[AnimTable.frameRefs[20][0][0][0]], 8 + 30, 11 + 28, Graphics.VCENTER | Graphics.HCENTER);
			} else if (current[0] == -1) {
				g.drawImage(imageCache[AnimTable.frameRefs[28][1][0][0]], 8 + 30, 11 + 28, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(imageCache[AnimTable.frameRefs[28][1][0][3]], 8 + 30, 11 + 28, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(imageCache[AnimTable.frameRefs[current[0]][0][0][0]], 8 + 30, 11 + 28, Graphics.VCENTER | Graphics.HCENTER);
			}
		}
		g.setFont(AnimatedSprite.mediumFont);
		g.setColor(0xc16a0e);
		if (!GameLogic.queue.isEmpty()) {

			int[] item = (int[]) GameLogic.queue.elementAt(selectedInventoryIndex);
			g.drawString(itemNames[item[2]], 125, 20 + 12 + AnimatedSprite.smallFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(0xff0000);
			g.setColor(0);
			// Two small triangles are drawn above and below the item name; up and down change the
			// selected item.
			for (int i = 0; i < 6; i++) {
				g.drawLine(120 + i, 25 - i, 130 - i, 25 - i);
			}
			for (int i = 0; i < 6; i++) {
				g.drawLine(120 + i, 39 + AnimatedSprite.smallFont.getHeight() + i, 130 - i, 39 + AnimatedSprite.smallFont.getHeight() + i);
			}
		}
		g.setColor(0xdf9327);
		g.drawRect(8, 78, 160, 120);
		g.setFont(AnimatedSprite.smallFont);
		if (!GameLogic.queue.isEmpty()) {
			g.setFont(AnimatedSprite.smallFont);
			g.setColor(0);
			wrappedLines = SpriteTable.wrapText(itemDescriptions[current[2]], AnimatedSprite.smallFont, 140);
			for (int i = 0; i < linesPerPage && pageIndex * linesPerPage + i < wrappedLines.length; i++) {
				g.drawString(wrappedLines[pageIndex * linesPerPage + i], 8 + 15, 75 + 8 + AnimatedSprite.smallFont.getHeight() * i + 6, Graphics.TOP | Graphics.LEFT);
			}
			// 页码与翻页箭头
			g.setColor(0xff0000);
			g.setColor(0);
			g.setColor(0);
			// The page number is zero-based and sits between the left and right triangles drawn
			// next.
			g.drawString(String.valueOf(pageIndex), TileMap.viewWidth / 2, 195, Graphics.BOTTOM | Graphics.HCENTER);

			for (int i = 0; i < 6; i++) {
				g.drawLine(TileMap.viewWidth / 2 - AnimatedSprite.smallFont.getHeight() - i, 185 + i, TileMap.viewWidth / 2 - AnimatedSprite.smallFont.getHeight() - i, 195 - i);
			}
			for (int i = 0; i < 6; i++) {
				g.drawLine(TileMap.viewWidth / 2 + AnimatedSprite.smallFont.getHeight() + i, 185 + i, TileMap.viewWidth / 2 + AnimatedSprite.smallFont.getHeight() + i, 195 - i);
			}
		}
	}

	/**
	 * dirMode 0 replays the world for 20 frames, then drops the hits entries tagged with
	 * spawnIndex. Modes 1 and 2 zoom a red marker onto the spawn point and attach the label. Mode
	 * 3 opens a popup with the label and applies the item effects when it closes. Every mode ends
	 * in scene 15.
	 */
	private void drawCallout(Graphics g) {
		frameCounter++;
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		switch (gameState.dirMode) {
			case 0:
				if (frameCounter <= 20) {
					gameState.paint(g);
					flushDrawQueue(g);
					drawSpecialMarkers(g);
					if (!GameLogic.idle) {
						drawHud(g);
					}
					if (frameCounter == 20) {
						// Walks backwards, so removing an element does not skip the one after it.
						for (int k = GameLogic.hits.size() - 1; k >= 0; k--) {
							if (((int[]) GameLogic.hits.elementAt(k))[3] == gameState.spawnIndex) {
								GameLogic.hits.removeElementAt(k);
							}
						}
						changeScene((byte) 15);
						return;
					}
				}
				break;
			case 1:
			case 2:
				if (frameCounter < 6) {
					for (int j = 0; j < 4; j++) {
						// For the first five frames the marker square is frameCounter * 6 px wide,
						// centred on the spawn point; frame 3 gives 18 px drawn from spawn - 9.
						SpriteTable.addShapeIfVisible((byte) 2, gameState.spawnX - (frameCounter * 6) / 2,
								gameState.spawnY - (frameCounter * 6) / 2, frameCounter * 6,
								frameCounter * 6, 22 + 90 * j, 45,
								false, 20, 0xff0000, 34);
					}
				} else {
					// From frame 6 the marker stays at 36 px, with a leader line that runs 23 px
					// up and 40 px across to the label.
					for (int j = 0; j < 4; j++) {
						SpriteTable.addShapeIfVisible((byte) 2, gameState.spawnX - 18, gameState.spawnY - 18, 36,
								36, 22 + 90 * j, 45,
								false, 20, 0xff0000, 34);
						SpriteTable.addShape((byte) 3, gameState.spawnX,
								gameState.spawnY, gameState.spawnX + 3,
								gameState.spawnY - 23, 0, 0xff0000, 34);
						SpriteTable.addShape((byte) 3, gameState.spawnX + 3,
								gameState.spawnY - 23, gameState.spawnX + 3 + 40,
								gameState.spawnY - 23, 20, 0xff0000, 34);
						SpriteTable.addText((byte) 4, actionLabels[gameState.spawnIndex], gameState.spawnX - 30,
								gameState.spawnY - 23 - 16, 20, 0x0, 34);
					}

					if (frameCounter == 20) {
						TileMap.centerCamera(GameLogic.hero.drawX, GameLogic.hero.drawY, GameLogic.hero.facingLeft);
						changeScene((byte) 15);
						if (GameLogic.stage == 7) {
							Bullet.showGuides = false;
						}
					}

				}
				gameState.paint(g);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				if (!GameLogic.idle) {
					drawHud(g);
				}
				break;
			case 3:
				gameState.paint(g);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				if (!GameLogic.idle) {
					drawHud(g);
				}
				g.translate(TileMap.cameraX, TileMap.cameraY);
				g.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
				if (frameCounter <= 4) {
					g.setColor(0);
					// The popup grows 8 px taller per frame for its first four frames, centred on
					// the view's mid-height.
					g.drawRect(44, (TileMap.viewHeight >>> 1) - frameCounter * 4, 88, frameCounter * 8);//水平收缩框
					dg.fillPolygon(new int[]{44, 88 + 44, 88 + 44, 44}, 0,
							new int[]{TileMap.viewHeight / 2 - frameCounter * 4, TileMap.viewHeight / 2 - frameCounter * 4,
									TileMap.viewHeight / 2 + frameCounter * 4, TileMap.viewHeight / 2 + frameCounter * 4}, 0,
							4, 0x5000cccc);
				} else if (frameCounter > 4 && frameCounter <= 15) {
					// On frame 15 the effect for spawnIndex is applied once. frameCounter is set
					// to 0 here, and changeScene clears it as well.
					if (frameCounter == 15) {
						frameCounter = 0;
						if (gameState.spawnIndex == 14) {
							// Adds 6 to flags[0], which drawHud shows as the alarm meter, and sets
							// markers[2][3] to 0, a value that saveGame stores.
							GameLogic.flags[0] += 6;
							gameState.markers[2][3] = 0;
						} else if (gameState.spawnIndex == 15) {
							gameState.markers[4][3] = 0;
						} else if (gameState.spawnIndex == 17) {
							// itemTaken[1] makes this grant run once. It is saved with the game,
							// so a reload does not grant the item again.
							if (!gameState.itemTaken[1]) {
								GameLogic.pushEntry(44, 0, 8, GameLogic.pending);
								GameLogic.pushEntry(44, 0, 8, GameLogic.queue);
								gameState.itemTaken[1] = true;
							}
							gameState.markers[5][3] = 0;
						} else if (gameState.spawnIndex == 16) {
							// flags[2] counts how often this branch runs; only the first time adds
							// a pending entry.
							if (GameLogic.flags[2] <= 0) {
								GameLogic.pushEntry(22, 0, 6, GameLogic.pending);
							}
							GameLogic.flags[2]++;
							gameState.markers[3][3] = 0;
						}
						changeScene((byte) 15);
					}
					g.setColor(0);
					g.drawRect(44, (TileMap.viewHeight >> 1) - 16, 88, 32);//收缩框
					dg.fillPolygon(new int[]{44, 88 + 44, 88 + 44, 44}, 0,
							new int[]{TileMap.viewHeight / 2 - 16, TileMap.viewHeight / 2 - 16,
									TileMap.viewHeight / 2 + 16, TileMap.viewHeight / 2 + 16}, 0,
							4, 0x5000cccc);
					g.setFont(AnimatedSprite.smallFont);
					g.setColor(0xffffff);
					g.drawString(actionLabels[gameState.spawnIndex], TileMap.viewWidth / 2, TileMap.viewHeight / 2 + 8, Graphics.BOTTOM | Graphics.HCENTER);
				}
				break;
		}

	}

	/**
	 * shiftMode 0 grows black side bars 1 px per frame for 19 frames, then pans the camera toward
	 * the shift point with the bars held at 20 px. Any other mode scrolls storyTexts[0] over the
	 * map while panning at speed 2. Both end in scene 15 once the camera settles.
	 */
	private void drawSceneTransition(Graphics g) {

		frameCounter++;
		if (gameState.shiftMode == 0) {
			//地图切换运镜
			if (frameCounter > 0 && frameCounter < 20) {
				SpriteTable.addClippedShape((byte) 1, TileMap.cameraX, TileMap.cameraY, frameCounter, TileMap.viewHeight, true, 20, 0, 0x65);
				SpriteTable.addClippedShape((byte) 1, TileMap.cameraX + TileMap.viewWidth - frameCounter, TileMap.cameraY, frameCounter, TileMap.viewHeight, true, 20, 0, 0x65);
			} else {
				// Stage 7 pans at speed 4 and other stages at speed 10.
				if (GameLogic.stage == 7) {
					TileMap.followCamera(GameLogic.shiftX, GameLogic.shiftY, true, 4);
				} else {
					TileMap.followCamera(GameLogic.shiftX, GameLogic.shiftY, true, 10);
				}
				SpriteTable.addClippedShape((byte) 1, TileMap.cameraX, TileMap.cameraY, 20, TileMap.viewHeight, true, 20, 0, 0x65);
				SpriteTable.addClippedShape((byte) 1, TileMap.cameraX + TileMap.viewWidth - 20,
						TileMap.cameraY, 20, TileMap.viewHeight, true, 20, 0, 0x65);
				// The camera counts as settled when, on each axis, it has reached either the shift
				// point minus a fixed offset (101 px across, 110 px down) or one of that axis's
				// map-edge values.
				if ((TileMap.cameraX == GameLogic.shiftX - 101 || 0 == TileMap.cameraX || TileMap.cameraX == TileMap.mapSize[0] * TileMap.tileWidth - TileMap.viewWidth)
						&& (TileMap.cameraY == GameLogic.shiftY - 110 || 0 == TileMap.cameraY || TileMap.cameraY == TileMap.mapSize[1] * TileMap.tileWidth - TileMap.viewHeight + 23)) {
					changeScene((byte) 15);
				}
			}
			gameState.paint(g);
			flushDrawQueue(g);
			drawSpecialMarkers(g);
			if (!GameLogic.idle) {
				drawHud(g);
			}
		} else {
			gameState.paintMap(g);
			flushDrawQueue(g);
			drawSpecialMarkers(g);
			SpriteTable.drawScrollText(g, TileMap.cameraX, TileMap.cameraY, storyTexts[0]);
			TileMap.followCamera(GameLogic.shiftX, GameLogic.shiftY, true, 2);
			g.setColor(0xff0000);
			if ((TileMap.cameraX == GameLogic.shiftX - 101 || 0 == TileMap.cameraX || TileMap.cameraX == TileMap.mapSize[0] * TileMap.tileWidth - TileMap.viewWidth)
					&& (TileMap.cameraY == GameLogic.shiftY - 110 || 0 == TileMap.cameraY || TileMap.cameraY == TileMap.mapSize[1] * TileMap.tileWidth - TileMap.viewHeight + 23)) {
				changeScene((byte) 15);
			}
		}
	}

	/**
	 * dialogMode 0 draws the world with a 48 px dialogue strip on top. Mode 1 draws the
	 * full-screen frame. Mode 2 draws a strip in screen coordinates with the code-entry prompt
	 * below it.
	 */
	private void drawScriptDialogue(Graphics g) {
		switch (dialogMode) {
			case 0:
				fillScreen(g, 0x0);
				gameState.paint(g);
				flushDrawQueue(g);
				drawSpecialMarkers(g);
				if (!GameLogic.idle) {
					drawHud(g);
				}
				g.setColor(0x0);
				g.fillRect(TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth, 48);
				g.setColor(0x34e51d);
				for (int i = 0; i < 2; i++) {
					g.drawRect(TileMap.cameraX + i, TileMap.cameraY + i, TileMap.viewWidth - i - 1, 48 - i);
				}
				drawDialogueBubble(g, TileMap.cameraX + 40, TileMap.cameraY + 8);
				break;//剧情对话
			case 1:
				drawDialogueFrame(g, 0, 0);
				flushDrawQueue(g);
				break;
			case 2:
				//剧情输入界面
				g.setColor(0);
				g.fillRect(0, 0, TileMap.viewWidth, 48);
				g.setColor(0x34e51d);
				for (int i = 0; i < 2; i++) {
					g.drawRect(i, i, TileMap.viewWidth - i - 1, 48 - i);
				}
				drawDialogueBubble(g, 0 + 40, 0 + 8);
				SpriteTable.loadImage((byte) 7);
				g.drawImage(SpriteTable.images[7], TileMap.viewWidth / 2, 90, Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0xff, 0xff, 0xff);
				g.drawString("请输入数字密码：", TileMap.viewWidth / 2, 140, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(+0xff, 0, 0);
				g.drawString(inputBuffer.toString(), TileMap.viewWidth / 2, 160, Graphics.BOTTOM | Graphics.HCENTER);
				drawWrongCodeFeedback(g);
				// The code is checked only at three digits. A match returns to scene 15 and clears
				// the dialogue state, so the next dialogue loads fresh; a mismatch empties the
				// buffer and starts the error box.
				if (inputBuffer.length() == 3 && inputBuffer.toString().equals(answers[1])) {
					changeScene((byte) 15);
					currentLine = null;
					dialogText = null;
					dialogPage = 0;
					dialogCharIndex = 0;
					inputBuffer.delete(0, inputBuffer.length());
				} else if (inputBuffer.length() == 3 && !(inputBuffer.toString().equals(answers[1]))) {
					inputBuffer.delete(0, inputBuffer.length());
					inputError = true;
				}
				// On select, advances the shown dialogue chunk with the same chunk arithmetic as
				// drawDialogueBubble.
				if (pendingKey == -5 && currentLine != null) {
					dialogCharIndex++;
					if (dialogCharIndex > (currentLine.length() - 1) / (7 + charsPerLine)) {
						dialogPage++;
						dialogCharIndex = 0;
					}
				}
				break;
		}
	}

	private void drawScriptedWalk(Graphics g) {
		if (walkActor == 0) {
			// Mode 0 walks the hero until drawX passes walkTargetX in the facing direction. Other
			// modes move every Monster whose attackPower equals walkActor.
			if ((GameLogic.hero.drawX >= GameLogic.hero.walkTargetX && !GameLogic.hero.facingLeft)
					|| (GameLogic.hero.drawX <= GameLogic.hero.walkTargetX && GameLogic.hero.facingLeft)) {
				changeScene((byte) 15);
				GameLogic.hero.resetAnimation(8, 0);
			}
			GameLogic.hero.updateState();
			TileMap.followCamera(GameLogic.hero.drawX, GameLogic.hero.drawY, GameLogic.hero.facingLeft, 10);
		} else {
			for (int i = 0; i < GameLogic.sprites.size(); i++) {
				Monster fighter;
				// Each matching monster runs its AI and the camera follows it. Monsters in states
				// 33 and 34 finish on drawY against walkTargetY, with climbing giving the
				// direction; all others finish on drawX, as the hero does.
				if ((fighter = (Monster) GameLogic.sprites.elementAt(i)).attackPower == walkActor) {
					fighter.updateAi();
					TileMap.followCamera(fighter.drawX, fighter.drawY, fighter.facingLeft, 10);
					if (fighter.state != 33 && fighter.state != 34) {
						if ((fighter.drawX >= fighter.walkTargetX && !fighter.facingLeft)
								|| (fighter.drawX <= fighter.walkTargetX && fighter.facingLeft)) {
							changeScene((byte) 15);
							fighter.resetAnimation(8, 0);
						}
					} else if ((fighter.drawY >= fighter.walkTargetY && !fighter.climbing)
							|| (fighter.drawY <= fighter.walkTargetY && fighter.climbing)) {
						changeScene((byte) 15);
						fighter.resetAnimation(8, 0);
					}
				}
			}
		}

		// While the game is idle, the camera is held at y 0.
		if (GameLogic.idle) {
			TileMap.setCamera(TileMap.cameraX, 0);
		} else {
			TileMap.setCamera(TileMap.cameraX, TileMap.cameraY);
		}
		gameState.paint(g);
		flushDrawQueue(g);
		if (!GameLogic.idle) {
			drawHud(g);
		}
	}

	/**
	 * Insertion sort of the queued slot ids by SpriteTable.depth, lowest first. The strict < keeps
	 * equal depths in the order they were queued: depths [5, 2, 5] become [2, 5, 5], with the
	 * first 5 still ahead.
	 */
	private static void sortDrawQueue() {
		for (int i = 1; i < SpriteTable.queueTail; i++) {
			if (SpriteTable.depth[SpriteTable.slotQueue[i]] < SpriteTable.depth[SpriteTable.slotQueue[i - 1]]) {
				int k = SpriteTable.slotQueue[i];
				int j = i - 1;
				do {
					SpriteTable.slotQueue[j + 1] = SpriteTable.slotQueue[j];
				} while (--j >= 0 && SpriteTable.depth[k] < SpriteTable.depth[SpriteTable.slotQueue[j]]);
				SpriteTable.slotQueue[j + 1] = k;
			}
		}
	}

	/**
	 * Draws the queue in depth order and then empties it. Every scene that queues sprites must
	 * flush each frame, or the entries carry over into the next frame.
	 */
	private void flushDrawQueue(Graphics g) {
		sortDrawQueue();
		for (int i = 0; i < SpriteTable.queueTail; i++) {
			SpriteTable.drawItem(g, SpriteTable.slotQueue[i]);
		}
		SpriteTable.queueTail = 0;
	}

	/**
	 * On every sixth frame the slot image switches to row 18. Pending items stack upward from the
	 * HUD slot, 20 px apart, with an extra slot frame behind each one after the first.
	 */
	private static void drawHotbar(Graphics g) {
		frameCounter++;
		if (frameCounter % 6 == 0) {
			g.drawImage(imageCache[AnimTable.frameRefs[18][0][0][0]], TileMap.cameraX + 154, TileMap.cameraY + TileMap.viewHeight - 21, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(imageCache[AnimTable.frameRefs[19][0][0][0]], TileMap.cameraX + 154, TileMap.cameraY + TileMap.viewHeight - 21, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < GameLogic.pending.size(); i++) {
			int[] item = (int[]) GameLogic.pending.elementAt(i);
			if (i >= 1) {
				g.drawImage(imageCache[AnimTable.frameRefs[18][0][0][0]], TileMap.cameraX + 154, TileMap.cameraY + TileMap.viewHeight - 21 * (i + 1), Graphics.TOP | Graphics.LEFT);
			}
			g.drawImage(imageCache[AnimTable.frameRefs[item[0]][0][0][0]], TileMap.cameraX + 154 + 10, TileMap.cameraY + TileMap.viewHeight - 11 - 20 * i, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	private static void drawCredits(Graphics g) {
		g.setFont(AnimatedSprite.smallFont);
		SpriteTable.drawHighlightedText(g, "关        于", 88, 10, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		g.setFont(AnimatedSprite.smallFont);
		for (int i = 0; i < creditLines.length; i++) {
			SpriteTable.drawHighlightedText(g, creditLines[i], 88, 35 + i * 20, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		}
	}

	/**
	 * frameCounter is the page number here, and the scene 5 Back key resets it to 0 when help is
	 * left.
	 */
	private void drawHelp(Graphics g) {
		if (helpLines == null) {
			helpLines = SpriteTable.wrapText("游戏按键:\n方向键左和数字键4:\n往左行走\n双击后不释放按键左奔跑.\n方向键右和数字键6:\n往右行走\n双击后不释放按键右奔跑\n方向键上和数字键2:\n跳跃\n数字键1:\n左跨越跳\n数字键3:\n右跨越跳\n数字键0：\n调出道具框\n数字键#：\n使用当前道具框的道具\n方向中间键:\n攻击/对话\n数字*键：\n切换场景，调查场景中元素\n当前道具框为解雷器：\n下蹲后按#键拆雷\n右软键：呼出菜单\n左软键：暂停/取消\n简单流程：\n在锅炉主控制室打开一个电源总开关之后到货运电梯仓库打开货运电梯的电源开关，乘坐货运电梯到达卢浮宫一楼。\n跟警察简单对话之后进入命案发生现场－－大画廊，一楼跟警长简单对话之后接到索菲的警告电话，得知在警察的监控之下，扔掉监控器，开始处于警察追击的位置。\n在一楼雕像处找到红外眼镜和黑光灯，回到尸体处使用黑光灯发现索尼埃留下的暗号－－蒙娜丽莎，密码是4738去蒙娜丽莎展厅，将红外眼镜用0键切换到当前道具选框，然后＃键使用，就可以回避展厅的红外感应射线。\n走到蒙娜丽莎画像前，跳上凳子，*调查，发现去岩间圣母的信号指引。在岩间圣母展厅，同样方式调查得到半把法国百合钥匙。\n回到大画廊接到索菲电话约好在正中厅见面。正中厅有多个房间，多走走，可以有意外收获。打开正中厅二楼的总电开关，回到一楼打开电梯开关之后就可以乘坐电梯离开正中厅，出口处打败塞拉斯后遇见索菲，她也找到了半把法国百合钥匙，两把钥匙合并在一起之后得到了去瑞士银行的信息，于是与追击的警察在巴黎街头展开了一场汽车赛车战。在教堂侧廊最后一次遇见赛拉斯，隐石处关于《最后的晚餐》的密码是715，在教堂大厅的四个烛台前使用之前第三次遇见塞拉斯掉落的打火机点燃蜡烛，全部点燃之后回到中心圣母雕像前*调查，圣母掉线从中间裂开，出现一个秘密通道。在圣杯墓室遇见了劫持了索菲的提彬，他要把耶稣的后人－－索菲交给教堂换取名誉，打败提彬可以使用之前用拆雷器拆除的地雷。"
					, AnimatedSprite.smallFont, 160);
		}
		// 计算总页数
		pageCount = (helpLines.length - 1) / 8 + 1;
		// 确保帧计数器有效（使用模运算防止越界）
		if (frameCounter >= pageCount || frameCounter < 0) {
			// Wraps a stale counter back into range, which can happen when the pause menu opens
			// help by assigning sceneId directly. With 6 pages, 11 becomes (11 + 6) % 6 = 5, and
			// -1 also becomes 5.
			frameCounter = (frameCounter + pageCount) % pageCount;
		}
		// 当前页起始行索引
		int firstLine = frameCounter * 8;
		g.setFont(AnimatedSprite.smallFont);
		g.setFont(AnimatedSprite.smallFont);
		g.setColor(0xf0f0ff);
		// Shows eight lines per page, starting at firstLine. pageCount is (lines - 1) / 8 + 1, so
		// 41 lines give 6 pages with one line on the last.
		for (int i = 0; i < 8 && firstLine + i < helpLines.length; i++) {
			SpriteTable.drawHighlightedText(g, helpLines[firstLine + i], 88, 28 + i * 17, Graphics.TOP | Graphics.HCENTER, 0xffffff);
		}
		// 向上翻页箭头
		if (frameCounter != 0) {
			g.drawString("<<", 83, 200, Graphics.TOP | Graphics.HCENTER);
		}

		// 向下翻页箭头
		if (frameCounter != pageCount - 1) {
			g.drawString(">>", 93, 200, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * The labels sit at a quarter and at half of the view height. The selected label is redrawn in
	 * red at viewHeight / 4 + menuIndex * viewHeight / 4.
	 */
	private void drawSettings(Graphics g) {
		g.setFont(AnimatedSprite.smallFont);
		g.setColor(255, 255, 255);
		g.drawString("游戏设置", TileMap.viewWidth / 2, 30, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(settingsItems[0], 60, TileMap.viewHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(settingsItems[1], 60, TileMap.viewHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(soundEnabled ? onOffLabels[0] : onOffLabels[1], 120, TileMap.viewHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
		// Hard mode (harder hits, quicker monsters) shows the second label.
		g.drawString(GameLogic.hardMode ? difficultyLabels[1] : difficultyLabels[0], 120, TileMap.viewHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.setColor(255, 0, 0);
		g.drawString(settingsItems[menuIndex], 60, (TileMap.viewHeight / 4) + menuIndex * TileMap.viewHeight / 4, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/**
	 * Dispatches on sceneId. In these handlers -1 and -2 move up and down through vertical lists,
	 * -3 and -4 move left and right, -5 (and on some screens -6) confirms, and -7 or -11 leave
	 * most screens.
	 */
	public final void keyPressed(int code) {
		switch (sceneId) {
			case 0: {
				break;
			}
			case 2: {
				switch (code) {
					case -6:
					case -5:
						switch (menuIndex) {
							case 0:
								changeScene((byte) 1);
								break;
							case 1:
								changeScene((byte) 30);
								break;
							case 2:
								changeScene((byte) 5);
								break;
							case 3:
								changeScene((byte) 4);
								break;
							case 4:
								changeScene((byte) 6);
								break;
							case 5:
								// Quits first, then stops and frees every audio player.
								GameMIDlet.quit();
								releaseAudio();
								break;
						}
						menuIndex = 0;
						break;
					case -4: {
						// Right and left wrap around the six entries.
						menuIndex = (menuIndex == mainMenuItems.length - 1) ? (byte) 0 : (byte) (menuIndex + 1);
						break;
					}
					case -3: {
						menuIndex = (menuIndex == 0) ? (byte) (mainMenuItems.length - 1) : (byte) (menuIndex - 1);
						break;
					}
				}
				break;
			}
			case 3: {
				//pause menu
				switch (code) {
					case -6:
					case -5:
						switch (pauseMenuIndex) {
							case 0:
								// These branches set sceneId directly, so frameCounter,
								// previousSceneId and the music stay as they were.
								sceneId = 7;
								break;
							case 1:
								sceneId = 4;
								break;
							case 2:
								sceneId = 5;
								break;
							case 3:
								// Going back to the main menu tears down the running game and
								// empties the image cache, so the next start reloads everything.
								frameCounter = 0;
								changeScene((byte) 2);
								gameState.clearStage();
								gameState.reset();
								clearImageCache();
								break;
						}
						pauseMenuIndex = 0;
						break;
					case -2:
						if (pauseMenuIndex < pauseMenuItems.length - 1) pauseMenuIndex++;
						else pauseMenuIndex = 0;
						break;
					case -1:
						if (pauseMenuIndex > 0) pauseMenuIndex--;
						else pauseMenuIndex = pauseMenuItems.length - 1;
						break;
				}
				break;
			}
			case 4: {
				//settings
				switch (code) {
					case -11:
					case -7:
						menuIndex = 0;
						// Returns to whichever screen opened settings. Coming from the pause menu,
						// previousSceneId is 3 because the pause scene writes it every frame.
						if (previousSceneId == 2) {
							changeScene((byte) 2);
						} else if (previousSceneId == 3) {
							changeScene((byte) 3);
						}
						break;
					case -6:
					case -5:
						if (menuIndex == 0) {
							soundEnabled = !soundEnabled;
						} else if (menuIndex == 1) {
							GameLogic.hardMode = !GameLogic.hardMode;
						}
						break;
					case -2:
						// Down from item 1 stays on item 1 (settingsItems.length - 1), while up
						// from item 0 wraps round to it.
						menuIndex = (menuIndex == 1) ? (byte) (settingsItems.length - 1) : (byte) (menuIndex + 1);
						break;
					case -1:
						menuIndex = (menuIndex == 0) ? (byte) (settingsItems.length - 1) : (byte) (menuIndex - 1);
						break;
				}
				break;
			}
			case 5: {
				//help
				switch (code) {
					case -11:
					case -7:
						// From the main menu, Back uses changeScene; otherwise it reopens the
						// pause menu directly. frameCounter is zeroed either way, so help starts
						// on page 0 next time.
						if (previousSceneId == 2) {
							changeScene((byte) 2);
						} else {
							sceneId = 3;
						}
						frameCounter = 0;
						break;
					case -4:
						if (frameCounter < pageCount - 1) {//判断是否可以向下翻页
							frameCounter++;
						}
						break;
					case -3:
						if (frameCounter > 0) {//判断是否可以向上翻页
							frameCounter--;
						}
						break;
				}
				break;
			}
			case 6: {
				if (code == -7 || code == -11) {
					if (previousSceneId == 2) {
						changeScene((byte) 2);
					} else {
						sceneId = 3;
					}
				}
				break;
			}
			case 7:
			case 15: {
				// Every key reaches the game logic first. -7 then also opens the pause menu and -6
				// the pause screen.
				gameState.setInput(code);
				switch (code) {
					case -7:
						sceneId = 3;
						break;
					case -6:
						sceneId = 9;
						break;
					case Canvas.KEY_NUM0:
						// The item bar opens only in hero state 8, and the infrared view switches
						// off.
						if (GameLogic.hero.state == 8) {
							sceneId = 14;//道具界面
							Player2.gogglesOn = false;
						}
						break;
				}
				break;
			}
			case 8: {// 返回主菜单
				changeScene((byte) 2);
				break;
			}
			case 9: {
				switch (code) {
					case -6: {
						sceneId = 7;
						break;
					}
				}
				break;
			}
			case 10:
				switch (code) {
					case -5:
						// Stored for drawDialogueLine, which takes it through consumeKey.
						pendingKey = -5;
						break;
				}
				break;
			case 12: {
				break;
			}

			case 14: {
				//道具队列切换
				switch (code) {
					case -2:
					case KEY_NUM8:
						// Rotates the pending list. Down moves the head to the tail and up moves
						// the tail to the head, and the HUD shows the head. An empty list has
						// nothing to rotate.
						if (!GameLogic.pending.isEmpty()) {
							GameLogic.pending.insertElementAt(GameLogic.pending.firstElement(), GameLogic.pending.size());
							GameLogic.pending.removeElementAt(0);
						}
						break;
					case -1:
					case KEY_NUM2:
						if (!GameLogic.pending.isEmpty()) {
							// For example, [a, b, c] becomes [c, a, b].
							GameLogic.pending.insertElementAt(GameLogic.pending.lastElement(), 0);
							GameLogic.pending.removeElementAt(GameLogic.pending.size() - 1);
						}
						break;
					case KEY_NUM0:
						changeScene((byte) 7);
						break;
				}
				break;
			}
			//密码输入
			case 21:
				switch (code) {
					case -5:
						// Select is stored so drawScriptDialogue can advance the chunk in
						// code-entry mode.
						pendingKey = code;
						break;
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						if (dialogMode == 2 && !inputError) {
							// KEY_NUM codes are the ASCII digits, so code - KEY_NUM0 is the digit
							// (KEY_NUM7 = 55 gives 7).
							inputBuffer = inputBuffer.append(code - Canvas.KEY_NUM0);
						}
						break;
				}
				break;
			case 22:
				switch (code) {
					case -7:
						// Pressing -7 during the stage 7 story scroll skips it: nextStage becomes
						// 0, script 43 is marked seen and the hero is placed at (16, 168).
						if (GameLogic.stage == 7 && gameState.shiftMode != 0) {
							GameLogic.nextStage = 0;
							GameLogic.scriptSeen[43] = 1;
							GameLogic.placeHero((short) 16, (short) 168, (byte) 0);
							gameState.scriptText = null;
						}
						break;
				}
				break;
			case 23:
				// Keys reach the game logic only while the callout runs in dirMode 0 or 1.
				if (gameState.dirMode == 1 || gameState.dirMode == 0) {
					gameState.setInput(code);
				}
				break;
			case 24:
				switch (code) {
					case -11:
					case -7:
						pageIndex = 0;
						changeScene((byte) 15);
						break;
					case -4:
					case Canvas.KEY_NUM6: {
						// The last page index is (lines - 1) / linesPerPage, matching the paging
						// in drawInventory, which wraps lines only while the queue has entries.
						if (!GameLogic.queue.isEmpty() && pageIndex < (wrappedLines.length - 1) / linesPerPage) {
							pageIndex++;
						}
					}
					break;
					case -3:
					case Canvas.KEY_NUM4:
						if (pageIndex > 0) {
							pageIndex--;
						}
						break;
					case -2:
					case Canvas.KEY_NUM8:
						// Choosing another item goes back to the first page, and both directions
						// wrap around the queue.
						pageIndex = 0;
						if (!GameLogic.queue.isEmpty()) {
							if (selectedInventoryIndex < GameLogic.queue.size() - 1) {
								selectedInventoryIndex++;
							} else {
								selectedInventoryIndex = 0;
							}
						}
						break;
					case -1:
					case Canvas.KEY_NUM2:
						pageIndex = 0;
						if (!GameLogic.queue.isEmpty()) {
							if (selectedInventoryIndex > 0) {
								selectedInventoryIndex--;
							} else {
								selectedInventoryIndex = (byte) (GameLogic.queue.size() - 1);
							}
						}
						break;
				}
				break;
			//谜题关卡
			case 26: {
				switch (code) {
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						if (!inputError && inputBuffer.length() < 4) {
							// The key's digit minus one picks a character from the row for the
							// next position, clamped to the row's last character. With a
							// three-character row, key 5 gives index 4, which is clamped to 2.
							int charIndex = code - Canvas.KEY_NUM1;
							if (charIndex >= riddleLines[inputBuffer.length()].length()) {
								charIndex = riddleLines[inputBuffer.length()].length() - 1;
							} else {
								charIndex = code - Canvas.KEY_NUM1;
							}
							inputBuffer = inputBuffer.append(riddleLines[inputBuffer.length()].charAt(charIndex));
						}
						break;
				}
				break;
			}
			case 28: {
				switch (code) {
					//返回上一界面
					case -11:
					case -7:
						changeScene((byte) 7);
						gameState.scriptText = null;
						GameLogic.hero.resetAnimation(8, 0);
						break;
					case -5:
					case KEY_NUM5:
						// Select or 5 flips the cursor cell and its neighbours; drawGridPuzzle
						// checks for a solution every frame.
						toggleNeighbors(cursorRow, cursorCol, gridWidth, gridHeight, puzzleGrid);
						break;
					case -4:
						if (cursorCol < gridWidth - 1) {
							cursorCol++;
						}
						break;
					case -3:
						if (cursorCol > 0) {
							cursorCol--;
						}
						break;
					case -2:
						if (cursorRow < gridHeight - 1) {
							cursorRow++;
						}
						break;
					case -1:
						if (cursorRow > 0) {
							cursorRow--;
						}
						break;
				}
				break;
			}
			case 30: {
				switch (code) {
					case -11:
					case -7:
						// When opened from the main menu this screen loads a save; when opened
						// from play it saves and resumes.
						if (previousSceneId == 2) {
							changeScene((byte) 2);
							break;
						}
						changeScene((byte) 7);
						break;
					case -6:
					case -5:
					case Canvas.KEY_NUM5:
						if (previousSceneId == 2) {
							// Menu row 0 is record 1 and row 1 is record 2.
							saveSlot = menuIndex == 0 ? 1 : 2;
							// The loading scene 31 starts only when a full record was read.
							if (loadGame()) {
								changeScene((byte) 31);
							}
							break;
						}
						saveSlot = menuIndex == 0 ? 1 : 2;
						saveGame();
						changeScene((byte) 7);
						break;
					case -2:
						// There are two slots, so both directions wrap between 0 and 1.
						menuIndex = (menuIndex == 1) ? 0 : (byte) (menuIndex + 1);
						break;
					case -1:
						menuIndex = (menuIndex == 0) ? 1 : (byte) (menuIndex - 1);
						break;
				}
				break;
			}
		}
	}

	/**
	 * Returns true at most once per press, because a match clears pendingKey. A caller that tests
	 * it first in a condition uses up the press even when the rest of the condition fails.
	 */
	public static final boolean consumeKey(int code) {
		if (pendingKey == code) {
			pendingKey = 0;
			return true;
		}
		return false;
	}

	/**
	 * Any release clears the stored key. In the play scenes it also clears the game's held input.
	 */
	public final void keyReleased(int code) {
		pendingKey = 0;
		if (sceneId == 7 || sceneId == 15 || sceneId == 23) {
			gameState.clearInput();
		}
		if (sceneId == 15 || sceneId == 7 || sceneId == 23 || sceneId == 30) {
			gameState.lastInput = 0;
		}
	}

	/**
	 * Reveals the view through a clip that grows from a point. On frame n it is 16n x 20n px at
	 * (44 - 4n, 156 - 15n) relative to the camera, so frame 5 gives 80 x 100 at (24, 81). After
	 * frame 11, play resumes in scene 7.
	 */
	private void drawReveal(Graphics g) {
		g.setColor(0x0);
		g.translate(-TileMap.cameraX, -TileMap.cameraY);
		TileMap.followCamera(GameLogic.hero.drawX, GameLogic.hero.drawY, GameLogic.hero.facingLeft, 10);
		g.setClip(TileMap.cameraX + (44) - (4) * frameCounter, TileMap.cameraY + (156) - (15) * frameCounter, 16 * frameCounter, 20 * frameCounter);
		GameLogic.view.render(g);
		flushDrawQueue(g);
		g.setClip(TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth, TileMap.viewHeight);
		frameCounter++;
		if (frameCounter > 11) {
			changeScene((byte) 7);
		}
	}

	/**
	 * Fourteen 16 px columns are each covered by a bar 16 - frameCounter px wide, and frameCounter
	 * rises by 4 per frame. The bars are 16, 12, 8 and 4 px, then none, and the scene ends once
	 * the counter passes 24.
	 */
	private static void drawWipe(Graphics g) {
		g.setColor(0x0);
		for (int i = 0; i <= 13; i++) {
			g.fillRect(TileMap.cameraX + i * 16, TileMap.cameraY, 16 - frameCounter, 220);
		}
		if ((frameCounter += 4) > 24) {
			changeScene((byte) 15);
		}
	}

	/**
	 * Fades the whole screen; drawFadePolygon loads the next stage on the eighth frame.
	 */
	private void drawFadeScreen(Graphics g) {
		drawFadePolygon(g, 0, 0, 176, 220);
	}

	/**
	 * The heavy loading runs on frame 2, so frame 1 has already shown the loading text. maxHealth is
	 * the health maximum used by drawHud, so a loaded health is drawn out of 100.
	 */
	private void drawLoadingGame(Graphics g) {
		g.setColor(0x0);
		g.fillRect(0, 0, TileMap.viewWidth, TileMap.viewHeight);
		g.setColor(0xffffff);
		frameCounter++;
		if (frameCounter == 2) {
			SpriteTable.unloadImage((byte) 3);
			SpriteTable.unloadImage((byte) 1);
			System.gc();
			loadImagesFor(GameLogic.stage);
			GameLogic.hero.maxHealth = 100;
			GameLogic.placeHero(GameLogic.hero.drawX, GameLogic.hero.drawY, (byte) 0);
		}
		g.setColor(0xff, 0xff, 0xff);
		SpriteTable.drawOutlinedText(g, "载入", 88, 90, Graphics.BOTTOM | Graphics.HCENTER, 0xff0000, 0xffffff);
		g.setColor(0x00, 0xff, 0x00);
		// Progress bar loadProgress / 8 px wide, reaching 100 px at the 800 cap.
		g.fillRect(40, 111, loadProgress / 8, 3);
	}

	/**
	 * Frame 1 shows the loading text. Frame 2 frees the title and splash images, loads the stage's
	 * images and resets the hero. If the game is idle after that, the stage 7 images are loaded
	 * and the dialogue scene 10 starts.
	 */
	private void drawLoadingStart(Graphics g) {
		g.setColor(0xffffff);
		frameCounter++;
		if (frameCounter == 2) {
			SpriteTable.unloadImage((byte) 3);
			SpriteTable.unloadImage((byte) 1);
			System.gc();
			loadImagesFor(GameLogic.stage);

			GameLogic.hero.reset(GameLogic.stage);
			if (GameLogic.idle) {
				GameLogic.stage = 7;
				loadImagesFor(GameLogic.stage);
				changeScene((byte) 10);
				gameState.loadStage();
				frameCounter = 0;
			}
		}
		g.setColor(0xff, 0xff, 0xff);
		SpriteTable.drawOutlinedText(g, "载入", 88, 90, Graphics.BOTTOM | Graphics.HCENTER, 0xff0000, 0xffffff);
		g.setColor(0x00, 0xff, 0x00);
		g.fillRect(40, 111, loadProgress / 8, 3);
	}

	/**
	 * Allocates the sub-image cache once, sized to AnimTable.shapes, then loads the level. Entries
	 * already in the cache are kept.
	 */
	private void loadImagesFor(byte level) {
		if (imageCache == null) {
			imageCache = new Image[AnimTable.shapes.length];
		}
		loadLevelImages(level);
	}

	// 从 picFile.bin 读取图片索引，再从 mapedit.spg 加载并切分图片
	private void loadLevelImages(byte level) {
		DataInputStream dataIn = null;
		DataInputStream imageIn = null;
		try {
			dataIn = new DataInputStream(
					"".getClass().getResourceAsStream("/res/picFile.bin"));
			if (level == 0) {
				mainImageIds = SpriteTable.readShortArray(dataIn);
				mainImageIndexes = SpriteTable.readShort2D(dataIn);
				overlayImageIds = SpriteTable.readShortArray(dataIn);
				overlayImageIndexes = SpriteTable.readShort2D(dataIn);
			} else {
				if (fullImageLoad) {
					mainImageIds = SpriteTable.readShortArray(dataIn);
					mainImageIndexes = SpriteTable.readShort2D(dataIn);
					// After the main tables the stream sits at dataOffsets[1], so only the
					// difference is skipped.
					dataIn.skipBytes(AnimTable.dataOffsets[2 * level + 1] - AnimTable.dataOffsets[1]);
				} else dataIn.skipBytes(AnimTable.dataOffsets[2 * level + 1]);
				overlayImageIds = SpriteTable.readShortArray(dataIn);
				overlayImageIndexes = SpriteTable.readShort2D(dataIn);
			}
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				dataIn.close();
			} catch (IOException e) {

			}
		}
		int imageIndex = 0;
		boolean loadedImage = false;
		try {
			imageIn = new DataInputStream("".getClass().getResourceAsStream(
					"/res/mapedit.spg"));
			// Segments are read in order, and each segment's bytes must be read or skipped exactly
			// once to keep the stream aligned with segmentOffsets. A segment is decoded only when
			// a main or overlay table lists it.
			for (int k = 0; k < images.length; k++) {
				int imageSize = AnimTable.segmentOffsets[k + 1] - AnimTable.segmentOffsets[k];
				if (fullImageLoad) {
					for (int i = 0; i < mainImageIds.length; i++) {
						if (k == mainImageIds[i]) {
							if (images[k] == null) {
								byte[] compressedData = new byte[imageSize];
								for (int l = 0; l < compressedData.length; l++) {
									compressedData[l] = imageIn.readByte();
								}
								if (images[k] == null) {
									images[k] = Image.createImage(compressedData, 0, compressedData.length);
								}
							}
							loadedImage = true;
							imageIndex = i;
							splitSubImages(images[k], imageIndex, mainImageIndexes);
						}
					}
				}
				for (int i = 0; i < overlayImageIds.length; i++) {
					if (k == overlayImageIds[i]) {
						if (images[k] == null) {
							byte[] compressedData = new byte[imageSize];
							for (int l = 0; l < compressedData.length; l++) {
								compressedData[l] = imageIn.readByte();
							}
							images[k] = Image.createImage(compressedData, 0, compressedData.length);
						}
						loadedImage = true;
						imageIndex = i;
						splitSubImages(images[k], imageIndex, overlayImageIndexes);
						break;
					}
				}
				if (loadedImage == false) {
					imageIn.skipBytes(imageSize);
				}
				loadedImage = false;
				// The decoded segment is dropped once its sub-images are cut, so only imageCache
				// keeps its pixels.
				images[k] = null;
			}
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				imageIn.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Drops every cached sub-image; the next loadImagesFor cuts them again.
	 */
	private static void clearImageCache() {
		for (int i = 0; i < imageCache.length; i++) {
			imageCache[i] = null;
		}
	}

	/**
	 * Before a stage change, frees the cached sub-images of the current overlay set, except the
	 * two frames of frameRefs row 28 that drawSpecialMarkers and the puzzles draw. Main-set images
	 * stay cached.
	 */
	private static void releaseUnusedImages() {
		if (overlayImageIndexes != null) {
			for (int i = 0; i < overlayImageIndexes.length; i++) {
				for (int j = 0; j < overlayImageIndexes[i].length; j++) {
					if (overlayImageIndexes[i][j] != AnimTable.frameRefs[28][1][0][0]
							&& overlayImageIndexes[i][j] != AnimTable.frameRefs[28][1][0][3]) {
						imageCache[overlayImageIndexes[i][j]] = null;
					}
				}
			}
		}
	}

	/**
	 * Each AnimTable.shapes row holds x, y, width and height at [1..4], plus an optional transform code
	 * at [5]. Codes 1 to 5 are mapped to Sprite transforms (6 is ROT270, 3 is ROT180, 5 is ROT90,
	 * 2 is MIRROR, 1 is MIRROR_ROT180). Other codes pass through unchanged.
	 */
	private void splitSubImages(Image source, int i, short indexes[][]) {
		int index = 0;
		for (int j = 0; j < indexes[i].length; j++) {
			index = indexes[i][j];
			short rotate = 0;
			// Only shapes rows of length 6 carry a transform code; all other rows use 0.
			if (AnimTable.shapes[index].length == 6) {
				rotate = AnimTable.shapes[index][5];
			}
			// 转换为 Sprite 的变换常量
			if (rotate == 1) {
				rotate = 6;
			} else if (rotate == 2) {
				rotate = 3;
			} else if (rotate == 3) {
				rotate = 5;
			} else if (rotate == 4) {
				rotate = 2;
			} else if (rotate == 5) {
				rotate = 1;
			}
			// A sub-image is cut only if its slot is empty, and each cut advances the progress
			// bar. A failed cut is printed and leaves the slot empty.
			if (imageCache[index] == null) {
				try {
					imageCache[index] = Image.createImage(source,
							AnimTable.shapes[index][1],
							AnimTable.shapes[index][2],
							AnimTable.shapes[index][3],
							AnimTable.shapes[index][4], rotate);
					requestRepaint();
				} catch (Exception e) {
					System.out.println("error:split subImage" + e.toString() + index);
				}
			}
		}
	}

	/**
	 * Calling repaint and then serviceRepaints asks for the loading screen to be drawn before
	 * loading continues, so the bar moves during the load.
	 */
	private void requestRepaint() {
		loadProgress++;
		if (loadProgress > 800) {
			loadProgress = 800;
		}
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * Resets the game state every frame while showing the game-over frame and text. After frame 16
	 * it returns to the main menu and empties the image cache.
	 */
	private void drawGameEnd(Graphics g) {
		frameCounter++;
		gameState.clearStage();
		gameState.reset();
		fillScreen(g, 0x0);
		SpriteTable.queueTail = 0;
		SpriteTable.addFrame(0, 31, TileMap.viewWidth / 2,
				TileMap.viewHeight / 2 - 20, (byte) 4, 21, true);
		flushDrawQueue(g);
		g.setFont(AnimatedSprite.smallFont);
		g.setColor(255, 0, 0);
		g.drawString("游戏结束", TileMap.viewWidth / 2, TileMap.viewHeight / 2, Graphics.TOP | Graphics.HCENTER);
		if (frameCounter > 16) {
			changeScene((byte) 2);
			clearImageCache();
			frameCounter = 0;
		}
	}

	/**
	 * If sound is on, restarts the looping music of scene 10 or of the main menu when the canvas
	 * becomes visible again.
	 */
	public final void showNotify() {
		if (soundEnabled) {
			if (sceneId == 10) {
				playSound(5, -1);
			} else if (sceneId == 2) {
				playSound(4, -1);
			}
		}
	}

	public final void hideNotify() {
		// Losing the screen during play switches to the pause screen (scene 9) with
		// previousSceneId 7. The current music stops.
		if (sceneId == 7) {
			previousSceneId = 7;
			sceneId = 9;
		} else if (sceneId == 5) {
			sceneId = 5;
		} else if (sceneId == 6) {
			sceneId = 6;
		}
		if (soundEnabled) {
			if (sceneId == 10) {
				stopSound(5);
			} else {
				stopSound(4);
			}
		}
	}

	/**
	 * The panels grow 16x6 px per frame up to 128x48 at frame 8, then the dialogue runs. When the
	 * dialogue ends, dialogueFinished is set and frameCounter restarts, the panels shrink over 8
	 * frames, and dialogMode picks the next scene.
	 */
	private void drawDialogueFrame(Graphics g, int drawX, int drawY) {
		g.setColor(0x0);
		g.fillRect(drawX, drawY, 176, 220);
		g.setColor(0x34e51d);
		g.drawLine(drawX + 5, drawY + 5, drawX + 176 - 5, drawY + 5);
		g.drawLine(drawX + 8, drawY + 2, drawX + 8, drawY + 80 + 2);
		g.drawLine(drawX + 5, drawY + 80, drawX + 176 - 5, drawY + 80);
		g.drawLine(drawX + 176 - 8, drawY + 2, drawX + 176 - 8, drawY + 80 + 2);
		g.drawLine(drawX + 5, drawY + 110 + 32, drawX + 176 - 5, drawY + 110 + 32);
		g.drawLine(drawX + 8, drawY + 110 + 30, drawX + 8, drawY + 220 - 3);
		g.drawLine(drawX + 5, drawY + 220 - 5, drawX + 176 - 5, drawY + 220 - 5);
		g.drawLine(drawX + 176 - 8, drawY + 110 + 30, drawX + 176 - 8, drawY + 220 - 3);
		// Outlines a fixed grid of 32 x 5 cells, 5 px each, under the top panel, with its bottom
		// row filled.
		for (int i = 32; i > 0; i--) {
			for (int j = 5; j > 0; j--) {
				g.setColor(0x34e51d);
				g.drawRect(drawX + 3 + 5 * i, drawY + 110 - 10 + 5 * j, 5, 5);
				g.fillRect(drawX + 3 + 5 * i, drawY + 110 - 10 + 25, 4, 4);
			}
		}
		g.setFont(AnimatedSprite.smallFont);
		if (!dialogueFinished) {
			if (frameCounter < 8) {
				drawPanelBorder(g, drawX, drawY, frameCounter * 16, frameCounter * 6);
				drawPanelBottom(g, drawX, drawY, frameCounter * 16, frameCounter * 6);
			} else {
				drawPanelBorder(g, drawX, drawY, 128, 48);
				drawPanelBottom(g, drawX, drawY, 128, 48);
				// Each frame, every column gets a random filled height of 1 to 5 cells.
				for (int i = 32; i > 0; i--) {
					for (int j = Math.abs(random.nextInt() % 5) + 1; j > 0; j--) {
						g.setColor(0x34e51d);
						g.fillRect(drawX + 3 + 5 * i, drawY + 110 - 10 + 30 - 5 * j, 4, 4);
					}
				}
				// Dialogue text is drawn only after the panels have fully opened.
				drawDialogueLine(g, 15, 17);
			}
		} else if (frameCounter < 8) {
			drawPanelBorder(g, drawX, drawY, (8 - frameCounter) * 16, (8 - frameCounter) * 6);
			drawPanelBottom(g, drawX, drawY, (8 - frameCounter) * 16, (8 - frameCounter) * 6);
		} else if (frameCounter == 8) {
			switch (dialogMode) {
				case 1:
					// The close ends on frame 8. Clearing the pending key keeps it from carrying
					// into the next scene.
					pendingKey = 0;
					changeScene((byte) 15);
					break;
				default:
					pendingKey = 0;
					changeScene((byte) 11);
					break;
			}
		}
		frameCounter++;
	}

	private static void drawPanelBorder(Graphics g, int drawX, int drawY, int width, int height) {
		g.drawRect(drawX + 13, drawY + 15, width, height);
	}

	private static void drawPanelBottom(Graphics g, int drawX, int drawY, int width, int height) {
		g.drawRect(drawX + 35, drawY + 110 + 40, width, height);
	}

	/**
	 * Blends a black rectangle whose alpha byte is 0x0f + 0x20 * fadeStep, so step 3 gives
	 * 0x6f000000. Steps 0 to 7 are drawn, and the eighth increment loads nextStage, re-centres the
	 * camera and starts scene 18.
	 */
	private final void drawFadePolygon(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x0);
		g.setClip(x, y, width, height);
		int[] xPoints = new int[]{x, x + width, x + width, x};
		int[] yPoints = new int[]{y, y, y + height, y + height};
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.fillPolygon(xPoints, 0, yPoints, 0, 4, (0x0f000000) + ((0x20000000) * fadeStep));
		fadeStep++;

		if (fadeStep == 8) {
			GameLogic.stage = GameLogic.nextStage;
			releaseUnusedImages();
			loadImagesFor(GameLogic.stage);
			TileMap.centerCamera(GameLogic.hero.drawX, GameLogic.hero.drawY, GameLogic.hero.facingLeft);

			gameState.loadStage();
			changeScene((byte) 18);
		}

		g.setColor(255, 255, 255);
		g.setFont(AnimatedSprite.smallFont);
		String[] lineInfo = SpriteTable.wrapText(TileMap.areaNames[GameLogic.nextStage], AnimatedSprite.smallFont, 100);
		// Shows one of cache entries 464 to 467, picked by loadProgress / 4 and capped at 3; a
		// progress of 6 gives 465.
		g.drawImage(imageCache[464 + (loadProgress / 4 < 3 ? loadProgress / 4 : 3)], 88, 20, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < lineInfo.length; i++) {
			g.drawString(lineInfo[i], 88, 167 + i * 18, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	/**
	 * Scans /res/dialog.txt byte by byte, counting '|' separators. After the (dialogIndex + 1)th
	 * '|', it copies bytes up to and including the next '|' and decodes them as UTF-8. Matching
	 * single bytes works because an ASCII '|' never occurs inside a multi-byte UTF-8 character. If
	 * the file ends first, the exception is printed and dialogText stays null.
	 */
	private static void loadDialogFile() {
		String path = "/res/dialog.txt";
		DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
		int value = -1;
		byte b;
		try {
			do {
				if ((b = in.readByte()) == '|') {
					value++;
				}
			} while (value != dialogIndex);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			while ((b = in.readByte()) != '|') {
				byteOut.write(b);
			}
			byteOut.write(b);
			byte byteData[] = byteOut.toByteArray();
			try {
				byteOut.close();
			} catch (Exception error) {
				System.out.println("sssssss");
				error.printStackTrace();
			}
			dialogText = new String(byteData, "UTF-8");
		} catch (Exception error) {
			error.printStackTrace();
		}
		try {
			in.close();
		} catch (IOException error) {
		}
	}

	/**
	 * Returns the text of section dialogPage; each section starts with '&' and ends at the next
	 * '&' or at the closing '|'. With dialogText "&A&B|", page 0 gives "A" and page 1 gives "B".
	 * Page 2 reaches the '|' and returns null, which callers treat as the end of the dialogue.
	 */
	private static String readDialogLine() {
		if (dialogText == null) {
			return null;
		}
		int count = -1;
		String oldStr = dialogText;
		char chr = oldStr.charAt(0);
		String newStr;
		char newChar;
		while ((chr = oldStr.charAt(0)) != '|') {
			if (chr == '&') {
				count++;
			}
			if (count == dialogPage) {
				oldStr = oldStr.substring(1, oldStr.length());
				newStr = new String();
				while (((newChar = oldStr.charAt(0)) != '&') && newChar != '|') {
					newStr = newStr + newChar;
					oldStr = oldStr.substring(1, oldStr.length());
				}
				return newStr;
			} else {
				oldStr = oldStr.substring(1, oldStr.length());
			}

		}
		return null;
	}

	//动画框剧情对话
	private final void drawDialogueLine(Graphics g, int drawX, int drawY) {
		g.setFont(AnimatedSprite.smallFont);
		if (dialogIndex < 0)
			return;
		// Loads the block on first use. After that, each frame re-reads the current section from
		// dialogText.
		if (dialogText == null) {
			loadDialogFile();
		}
		currentLine = null;
		currentLine = readDialogLine();
		// The end of the block resets the dialogue state and restarts frameCounter, so the panels
		// close over the next eight frames.
		if (currentLine == null) {
			dialogPage = 0;
			dialogCharIndex = 0;
			dialogText = null;
			frameCounter = 0;
			dialogueFinished = true;
			return;
		}
		// A line starting with '0' carries a speaker header: characters 1 and 2 give the speaker
		// number and the text starts at character 3. So "003abc" sets speaker 3 and shows "abc".
		if (currentLine.charAt(0) == '0') {
			speakerIndex = parseIntRange(currentLine, 1, 2);
			currentLine = currentLine.substring(3, currentLine.length());
		}
		drawSpeakerIcon(g, speakerIndex, drawX, drawY);
		g.setColor(0xffffff);
		charsPerLine = 7 - (characterNames[speakerIndex].length() + 1);
		// Shows chunk dialogCharIndex of the line. With a two-character name each chunk is 11
		// characters, so chunk 1 covers characters 11 to 21, cut short at the end of the line.
		String text = currentLine.substring(dialogCharIndex * (7 + charsPerLine),
				Math.min((dialogCharIndex + 1) * (7 + charsPerLine), currentLine.length()));
		charsPerLine = characterNames[speakerIndex].length() == 2 ? 4 : 3;
		// The chunk splits after charsPerLine characters, and the rest goes on a second row 20 px
		// lower.
		if (text.length() <= charsPerLine) {
			// Speakers 1, 7 and 8 are drawn at the given position. All others go into the lower
			// panel, 20 px in and 137 px down.
			if (speakerIndex != 1 && speakerIndex != 8 && speakerIndex != 7) {
				g.drawString(characterNames[speakerIndex] + "：" + text, drawX + 20,
						drawY + 110 + 27,
						0);
			} else {
				g.drawString(characterNames[speakerIndex] + "：" + text, drawX, drawY, 0);
			}
		} else {
			if (speakerIndex != 1 && speakerIndex != 8 && speakerIndex != 7) {
				g.drawString(characterNames[speakerIndex] + "：" + text
						.substring(0, charsPerLine), drawX + 20,
						drawY + 110 + 27,
						0);
				g.drawString(text.substring(charsPerLine, text.length()), drawX + 20,
						drawY + 20 + 110 + 27,
						0);
			} else {
				g.drawString(characterNames[speakerIndex] + "：" + text
						.substring(0, charsPerLine), drawX, drawY,
						0);
				g.drawString(text.substring(charsPerLine, text.length()), drawX, drawY
						+ 20,
						0);
			}
		}
		// consumeKey runs first, so a select pressed before frame 9 is used up without advancing
		// anything.
		if (consumeKey(-5) && frameCounter > 8) {
			dialogCharIndex++;
			// The line's last chunk is (length - 1) / chunk size. A 25-character line in
			// 11-character chunks has chunks 0 to 2, and the press after chunk 2 moves to the next
			// section.
			if (dialogCharIndex > (currentLine.length() - 1) / (7 + charsPerLine)) {
				dialogPage++;
				dialogCharIndex = 0;
			}
		}
		g.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
	}

	//对话框对话
	private final void drawDialogueBubble(Graphics g, int drawX, int drawY) {
		g.setFont(AnimatedSprite.smallFont);
		if (dialogIndex < 0)
			return;
		if (dialogText == null) {
			loadDialogFile();
		}
		currentLine = null;
		currentLine = readDialogLine();
		// When the block ends, mode 0 returns to scene 15 and mode 1 just stops. Mode 2 switches
		// to dialogue block 17, which the next frame loads because dialogText is now null.
		if (currentLine == null) {
			dialogText = null;
			dialogPage = 0;
			if (dialogMode == 0) {
				pendingKey = 0;
				changeScene((byte) 15);
				return;
			} else if (dialogMode == 2) {
				dialogIndex = 17;
			}
			return;
		}
		if (currentLine.charAt(0) == '0') {
			speakerIndex = parseIntRange(currentLine, 1, 2);
			currentLine = currentLine.substring(3, currentLine.length());
		}
		if (speakerIndex != 7 && speakerIndex != 8) {
			// Outside mode 2 the icon is placed at the camera position, matching the camera-based
			// drawX that mode 0 passes in; mode 2 uses screen coordinates.
			g.drawImage(imageCache[AnimTable.frameRefs[characterIconIds[speakerIndex]][0][0][0]],
					dialogMode != 2 ? TileMap.cameraX + 4 : 4, dialogMode != 2 ? TileMap.cameraY + 4 : 4,
					Graphics.TOP | Graphics.LEFT);
		} else if (speakerIndex == 8) {
			g.drawString("??", dialogMode != 2 ? TileMap.cameraX + 4 : 4, dialogMode != 2 ? TileMap.cameraY + 4 : 4,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0xffffff);
		String text = "";
		charsPerLine = 7 - (characterNames[speakerIndex].length() + 1);
		// If the chunk index lies past the end of the line, substring throws and text stays empty,
		// so only the speaker name is drawn.
		try {
			text = currentLine.substring(dialogCharIndex * (7 + charsPerLine),
					Math.min((dialogCharIndex + 1) * (7 + charsPerLine), currentLine.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		charsPerLine = characterNames[speakerIndex].length() == 2 ? 4 : 3;
		if (text.length() <= charsPerLine) {
			g.drawString(characterNames[speakerIndex] + "：" + text, drawX, drawY, 0);
		} else {
			g.drawString(characterNames[speakerIndex] + "：" + text
					.substring(0, charsPerLine), drawX, drawY,
					0);
			g.drawString(text.substring(charsPerLine, text.length()), drawX, drawY
					+ 20,
					0);
		}
		if (consumeKey(-5)) {
			dialogCharIndex++;
			if (dialogCharIndex > (currentLine.length() - 1) / (7 + charsPerLine)) {
				dialogPage++;
				dialogCharIndex = 0;
			}
		}
		g.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
	}

	/**
	 * Speaker 1's icon goes at the top right and speaker 8 shows "??" in the same place. Speaker 7
	 * has none, and the rest sit at the lower left beside the bottom panel.
	 */
	private static void drawSpeakerIcon(Graphics g, int speaker, int drawX, int drawY) {
		if (speaker == 1) {
			g.drawImage(imageCache[AnimTable.frameRefs[characterIconIds[speaker]][0][0][0]], drawX + 130, drawY, Graphics.TOP | Graphics.LEFT);
		} else if (speaker == 8) {
			g.setColor(0xffffff);
			g.drawString("??", drawX + 130, drawY, Graphics.TOP | Graphics.LEFT);
		} else if (speaker != 7) {
			g.drawImage(imageCache[AnimTable.frameRefs[characterIconIds[speaker]][0][0][0]], drawX - 3, drawY + 110 + 30, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Both ends are inclusive: parseIntRange("003abc", 1, 2) parses "03" and returns 3. Non-digit
	 * characters throw NumberFormatException.
	 */
	private static int parseIntRange(String string, int start, int end) {
		return Integer.parseInt(string.substring(start, end + 1));
	}

	/**
	 * The health bar is health * 34 / maxHealth px wide (50 of 100 gives 17 px), so maxHealth must not
	 * be 0. The alarm meter is flags[0] * 3 px wide and is drawn only when no panel slide is
	 * running.
	 */
	private static void drawHud(Graphics g) {
		//background
		g.drawImage(imageCache[AnimTable.frameRefs[13][0][0][0]], TileMap.cameraX, TileMap.cameraY + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
		//queue icon
		g.drawImage(imageCache[AnimTable.frameRefs[19][0][0][0]], TileMap.cameraX + 154, TileMap.cameraY + TileMap.viewHeight - 21, Graphics.TOP | Graphics.LEFT);
		// The head of the pending list is drawn in the HUD slot.
		if (!GameLogic.pending.isEmpty()) {
			int[] point = (int[]) GameLogic.pending.elementAt(0);
			g.drawImage(imageCache[AnimTable.frameRefs[point[0]][0][0][0]], TileMap.cameraX + 164, TileMap.cameraY + TileMap.viewHeight - 11, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (GameLogic.hero.health > 0) {
			// The bar is drawn only while health is above 0.
			g.setClip(TileMap.cameraX + 36, TileMap.cameraY + 3 + TileMap.viewHeight - 23, GameLogic.hero.health * 34 / GameLogic.hero.maxHealth, 6);
			g.drawImage(imageCache[AnimTable.frameRefs[14][0][0][0]], TileMap.cameraX + 36, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
		}
		// A fixed 32 x 3 strip of frameRefs row 24.
		g.setClip(TileMap.cameraX + 36, TileMap.cameraY + 3 + TileMap.viewHeight - 11, 32, 3);
		g.drawImage(imageCache[AnimTable.frameRefs[24][0][0][0]], TileMap.cameraX + 36, TileMap.cameraY + 3 + TileMap.viewHeight - 11, Graphics.TOP | Graphics.LEFT);
		// With the alarm on, a running slide moves from image 16 to image 17; with it off, the
		// slide runs back the other way.
		if (GameLogic.flags[0] > 0) {//警报响了后
			if (slideOffset >= 0) {
				slideOffset += 2;
			}
			if (slideOffset >= 0 && slideOffset < 41) {
				// The 41 px window is split at 41 - slideOffset, so one image slides out while the
				// other slides in. A slide lasts about 21 frames.
				g.setClip(TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, 41 - slideOffset, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[16][0][0][0]], TileMap.cameraX + 89 - slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
				g.setClip(TileMap.cameraX + 89 + 41 - slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, slideOffset, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[17][0][0][0]], TileMap.cameraX + 89 + 41 - slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
			} else {
				slideOffset = -1;
				g.setClip(TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, 41, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[17][0][0][0]], TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			if (slideOffset >= 0) {
				slideOffset += 2;
			}
			if (slideOffset > 0 && slideOffset < 41) {
				g.setClip(TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, slideOffset, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[16][0][0][0]], TileMap.cameraX + 89 - 41 + slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
				g.setClip(TileMap.cameraX + 89 + slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, 41 - slideOffset, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[17][0][0][0]], TileMap.cameraX + 89 + slideOffset, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
			} else {
				slideOffset = -1;
				g.setClip(TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, 41, 18);
				g.drawImage(imageCache[AnimTable.frameRefs[16][0][0][0]], TileMap.cameraX + 89, TileMap.cameraY + 3 + TileMap.viewHeight - 23, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The meter is flags[0] * 3 px wide, so a value of 6 gives 18 px.
		if (GameLogic.flags[0] >= 0 && slideOffset == -1) {
			g.setClip(TileMap.cameraX + 105, TileMap.cameraY + 3 + TileMap.viewHeight - 11, GameLogic.flags[0] * 3, 4);
			g.drawImage(imageCache[AnimTable.frameRefs[25][0][0][0]], TileMap.cameraX + 105, TileMap.cameraY + 3 + TileMap.viewHeight - 11, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth, TileMap.viewHeight);
	}

	/**
	 * The first wavCount files get WAV players and the rest get MIDI players. An exception ends
	 * the loop and leaves the later slots null, and playSound and stopSound skip null slots.
	 */
	private void loadAudio(String files[], int wavCount) {
		try {
			for (int i = 0; i < files.length; ++i) {
				if (i < wavCount) {
					audioPlayers[i] = Manager.createPlayer(getClass()
							.getResourceAsStream(files[i]), "audio/x-wav");
				} else {
					audioPlayers[i] = Manager.createPlayer(getClass()
							.getResourceAsStream(files[i]), "audio/midi");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Music slots above 3 are realized and prefetched before each start, while effects start
	 * directly. Nothing plays when sound is off or the slot is empty, and failures are printed.
	 */
	public static void playSound(int index, int loopCount) {
		try {
			if (soundEnabled && audioPlayers[index] != null) {
				if (index > 3) {
					audioPlayers[index].realize();
					audioPlayers[index].prefetch();
					audioPlayers[index].setLoopCount(loopCount);
					audioPlayers[index].start();
				} else {
					audioPlayers[index].setLoopCount(loopCount);
					audioPlayers[index].start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the player whether or not sound is enabled.
	 */
	public static void stopSound(int index) {
		try {
			if (audioPlayers[index] != null) {
				audioPlayers[index].stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Stops, frees and closes each player in order, then clears its slot. An exception ends the
	 * loop at that point.
	 */
	private static void releaseAudio() {
		try {
			for (int i = 0; i < audioPlayers.length; ++i) {
				audioPlayers[i].stop();
				audioPlayers[i].deallocate();
				audioPlayers[i].close();
				audioPlayers[i] = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Record layout, which loadGame reads back in the same order: stage, health, drawX, drawY, the
	 * itemTaken flags, markers[i][3], the queue and pending sizes, scriptSeen, the queue
	 * entries, the pending entries, then flags. Sizes and entry values are written as single
	 * bytes, so they must fit in -128 to 127.
	 */
	private static boolean saveGame() {
		try {
			// Creates the "record4" store if it does not exist yet.
			recordStore = RecordStore.openRecordStore("record4", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteStream);
			dataOut.writeByte(GameLogic.stage);
			// Health takes one byte, as do stage and flags; drawX and drawY take two bytes each.
			dataOut.writeByte(GameLogic.hero.health);
			dataOut.writeShort(GameLogic.hero.drawX);
			dataOut.writeShort(GameLogic.hero.drawY);
			for (int i = 0; i < gameState.itemTaken.length; i++) {
				dataOut.writeBoolean(gameState.itemTaken[i]);
			}
			for (int i = 0; i < gameState.markers.length; i++) {
				dataOut.writeInt(gameState.markers[i][3]);
			}
			dataOut.writeByte(GameLogic.queue.size());
			dataOut.writeByte(GameLogic.pending.size());
			for (int i = 0; i < GameLogic.scriptSeen.length; i++) {
				dataOut.writeInt(GameLogic.scriptSeen[i]);
			}
			int array[];
			for (int i = 0; i < GameLogic.queue.size(); i++) {
				array = (int[]) GameLogic.queue.elementAt(i);
				for (int j = 0; j < array.length; j++) {
					dataOut.writeByte(array[j]);
				}
			}
			for (int i = 0; i < GameLogic.pending.size(); i++) {
				array = (int[]) GameLogic.pending.elementAt(i);
				for (int j = 0; j < array.length; j++) {
					dataOut.writeByte(array[j]);
				}
			}
			for (int i = 0; i < GameLogic.flags.length; i++) {
				dataOut.writeByte(GameLogic.flags[i]);
			}
			dataOut.flush();
			dataOut.close();
			byte data[] = byteStream.toByteArray();
			// Records 1 and 2 are always created together, here or in loadSaveSlots, so an
			// existing store just has the chosen slot overwritten. A new store gets both records
			// in id order, with the unused one holding the one-byte empty marker: saving to slot 2
			// first adds the marker as record 1 and then the data as record 2.
			if (recordStore.getNumRecords() > 0) {
				System.out.println("4444444444");
				recordStore.setRecord(saveSlot, data, 0, data.length);
			} else {
				byte[] emptyMarker = {0};
				if (saveSlot == 1) {
					System.out.println("555555555");
					recordStore.addRecord(data, 0, data.length);
					recordStore.addRecord(emptyMarker, 0, 1);
				} else {
					System.out.println("666666666");
					recordStore.addRecord(emptyMarker, 0, 1);
					recordStore.addRecord(data, 0, data.length);
				}
			}
			byteStream.close();
			recordStore.closeRecordStore();
			System.out.println("save game complete");
			return true;
		} catch (Exception e) {
			System.out.println("save game failed");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads the fields in saveGame's order. Entries are assumed to be int[3] and are appended, so
	 * they come back in their saved order. An empty-marker slot runs out of bytes and returns
	 * false.
	 */
	private static boolean loadGame() {
		// complete stays false when the store has no records.
		boolean complete = false;
		try {
			recordStore = RecordStore.openRecordStore("record4", true);
			if (recordStore.getNumRecords() > 0) {
				byte byteData[] = recordStore.getRecord(saveSlot);
				DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(byteData, 0, byteData.length));
				GameLogic.stage = dataIn.readByte();
				GameLogic.nextStage = GameLogic.stage;
				GameLogic.hero.health = dataIn.readByte();
				GameLogic.hero.drawX = dataIn.readShort();
				GameLogic.hero.drawY = dataIn.readShort();
				for (int i = 0; i < gameState.itemTaken.length; i++) {
					gameState.itemTaken[i] = dataIn.readBoolean();
				}
				for (int i = 0; i < gameState.markers.length; i++) {
					gameState.markers[i][3] = dataIn.readInt();
				}
				// The counts come back as signed bytes, so a count saved above 127 reads as
				// negative and its loop below adds nothing.
				GameLogic.savedQueueCount = dataIn.readByte();
				GameLogic.savedPendingCount = dataIn.readByte();
				for (int i = 0; i < GameLogic.scriptSeen.length; i++) {
					GameLogic.scriptSeen[i] = dataIn.readInt();
				}

				for (int i = 0; i < GameLogic.savedQueueCount; i++) {
					int[] array = new int[3];
					for (int j = 0; j < array.length; j++) {
						array[j] = dataIn.readByte();
					}
					GameLogic.queue.addElement(array);
				}
				for (int i = 0; i < GameLogic.savedPendingCount; i++) {
					int[] array = new int[3];
					for (int j = 0; j < array.length; j++) {
						array[j] = dataIn.readByte();
					}
					GameLogic.pending.addElement(array);
				}
				for (int i = 0; i < GameLogic.flags.length; i++) {
					GameLogic.flags[i] = dataIn.readByte();
				}
				complete = true;
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
			try {
				// Closes the store even when reading failed.
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
			return false;
		}
		return complete;
	}

	/**
	 * A new store gets two one-byte empty records, so ids 1 and 2 exist before any save; an
	 * existing store has both records read. Errors are ignored, which leaves saveSlotData as it
	 * was.
	 */
	private static final void loadSaveSlots() {
		try {
			recordStore = RecordStore.openRecordStore("record4", true);
			if (recordStore.getNumRecords() == 0) {
				byte[][] data = new byte[2][];
				data[0] = new byte[]{0};
				data[1] = new byte[]{0};
				recordStore.addRecord(data[0], 0, 1);
				recordStore.addRecord(data[1], 0, 1);
				saveSlotData[0] = data[0];
				saveSlotData[1] = data[1];
			} else {
				saveSlotData[0] = recordStore.getRecord(1);
				saveSlotData[1] = recordStore.getRecord(2);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Each triggerTable row is {stage, x, y}. Rows for the current stage get the row-28 marker,
	 * anchored at its centre (anchor 3 is HCENTER | VCENTER).
	 */
	private static void drawSpecialMarkers(Graphics g) {
		for (int i = 0; i < GameLogic.triggerTable.length; i++) {
			if (GameLogic.stage == GameLogic.triggerTable[i][0]) {
				g.drawImage(imageCache[AnimTable.frameRefs[28][1][0][0]], GameLogic.triggerTable[i][1], GameLogic.triggerTable[i][2], 3);
			}
		}
	}
}
