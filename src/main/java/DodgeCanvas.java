/*
 * Runs a one-canvas dodge game. A background thread moves an integer screen state forward and,
 * during play, moves a helicopter, a bomb, a patrolling player and a scrolling background. paint()
 * draws whichever screen that state selects, and keyPressed() either changes the state or steers.
 * Screens go from the sound prompt through two timed logos to the title and the menu, then to
 * intro and play, and play ends on a won, lost or game over screen. The loop, the painter and the
 * key handler share every position, counter and flag; collision checks, the loop's bomb and clock
 * update, and key handling are synchronized on the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

    public final class DodgeCanvas extends Canvas implements Runnable {

    /**
     * Cast from the MIDlet passed to the constructor, so a RoadiesMIDlet is required; it is used
     * only by exitGame to end the app.
     */
    private RoadiesMIDlet midlet;
    Thread thread;
    protected Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    protected Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Screen codes: 15 sound prompt, 7 and 14 logos, 8 title, 9 menu, 1 intro, 2 help, 3 about, 4
     * exit, 17 play, 11 lost, 12 won, 13 game over.
     */
    private int screenState;
// menu
    int menuTop, menuSpacing = 20;
    int screenWidth, screenHeight;
    /**
     * Highlighted menu row, from 1 to 4; FIRE copies it straight into screenState, so START, HELP,
     * ABOUT and EXIT open states 1, 2, 3 and 4.
     */
    int menuIndex = 1;
    boolean soundOn = true;

    /* sound */
    Player player;

    /* graphics */
    Image background;
    Image logoImage, titleImage, lostImage, wonImage, gameOverImage, helpImage, aboutImage, logoImage2, soundImage, introImage, helicopterImage, bombImage, raghuDodgeImage1, raghuDodgeImage2;

    /* position */
    int leftBound = 10;
    int playerX = 10, playerY;
    int helicopterX = 20, helicopterY = 20;
    /**
     * A bombY greater than screenHeight means no bomb is falling; keyPressed drops a new bomb only
     * in that case.
     */
    int bombX, bombY = getHeight();
    int backgroundX, backgroundY;
    /**
     * Whole seconds left in the level, recomputed every tick from startTime; hitTime keeps its
     * value at the last hit.
     */
    long timeLeft;

    /* level details */
    int levelTime = 60;
    long startTime;
    int level = 1;
    /**
     * Milliseconds the loop sleeps per tick; every speed below is measured in pixels per tick.
     */
    int frameDelay = 1;
    long hitTime;
    /**
     * Ten hits win a level and five misses lose it; misses are derived from bombsLeft rather than
     * counted.
     */
    int hits, misses;

    int bombsLeft = 15;


    /* flags */
    boolean playerHit = false;
    boolean bombDropped = false;
    private boolean paused = false;
    /**
     * facingRight steers the helicopter, while movingRight and movingLeft hold the player's patrol
     * direction.
     */
    boolean  movingRight = false, movingLeft = false, facingRight = true;

    private Sprite bombSprite = null;
    private Sprite playerSprite = null;
    private Sprite playerHitSprite = null;
    private Sprite helicopterSprite = null;
    String[] menuItems = {"START", "HELP", "ABOUT", "EXIT"};

    /* constructor */
    DodgeCanvas(MIDlet midlet) {
        this.midlet = (RoadiesMIDlet) midlet;
        // Full-screen mode is set before the size is read, so the menu and all bounds are computed
        // from the display size read afterwards.
        setFullScreenMode(true);
        backgroundY = getHeight();

        /* screen settings */
        screenWidth = getWidth();
        screenHeight = getHeight();
        menuTop = screenHeight / 3;
        // Start on the sound prompt; FIRE there begins the timed logo sequence.
        screenState = 15;

        // The loop moves sprites only in state 17, which takes key presses to reach, so it can
        // start before loadImages has run.
        startThread();
        loadImages();
        startMusic();
        playerY = screenHeight - 48;

    }

    /** start the game loop thread once */
    public final void startThread() {
        // The null check means later calls, such as the MIDlet's call right after construction,
        // never start a second loop.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /* reset position and clock */
    public final void resetLevel() {
        // Clears the counters and returns to level 1, loading /BG1.png; it runs after a lost level
        // and at game over.
        timeLeft = 0;
        level = 1;
        playerHit = false;
        hits = 0;
        misses = 0;
        bombsLeft = 15; playerX = 10;
        try {
            background = Image.createImage("/BG" + level + ".png");
           
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /* reset state between screens */
    final void resetState() {
        // Same as resetLevel except that level is kept, so after winning level 1 the background
        // loaded is /BG2.png.
        timeLeft = 0;
        playerHit = false;
        hits = 0;
        misses = 0;
        bombsLeft = 15; playerX = 10;
        try {
            background = Image.createImage("/BG" + level + ".png");
           
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** load graphics */
    public final void loadImages() {
        // Any image that fails to load skips the rest of this block, leaving the later images and
        // all sprites null.
        try {
            logoImage = Image.createImage("/logo1.png");
            logoImage2 = Image.createImage("/logo2.png");
            titleImage = Image.createImage("/title.png");
            background = Image.createImage("/BG" + level + ".png");
            lostImage = Image.createImage("/lost.png");
            helpImage = Image.createImage("/help.png");
            aboutImage = Image.createImage("/about.png");
            soundImage = Image.createImage("/sound.png");
            gameOverImage = Image.createImage("/gameover.png");
            introImage = Image.createImage("/intro.png");
            helicopterImage = Image.createImage("/helicopter.png");
            bombImage = Image.createImage("/bomb.png");
            raghuDodgeImage1 = Image.createImage("/Raghudodge1.png");
            raghuDodgeImage2 = Image.createImage("/Raghudodge2.png");

            bombSprite = new Sprite(bombImage, bombImage.getWidth(), bombImage.getHeight());
            // The player, hit and helicopter sheets hold six equal frames side by side, so each
            // frame is one sixth of the width; the bomb is a single frame.
            playerSprite = new Sprite(raghuDodgeImage1, raghuDodgeImage1.getWidth() / 6, raghuDodgeImage1.getHeight());
            playerHitSprite = new Sprite(raghuDodgeImage2, raghuDodgeImage2.getWidth() / 6, raghuDodgeImage2.getHeight());
            helicopterSprite = new Sprite(helicopterImage, helicopterImage.getWidth() / 6, helicopterImage.getHeight());
        } catch (IOException ex) {
            System.out.println("error in loading Image:" + ex);
            ex.printStackTrace();
        }
    }

    /* play audio loop */
    public final void startMusic() {

        try {
            // create a player to play a MIDI file
            if (player != null) { player.close(); }
            // The old player is closed first so only one MIDI loop plays; a loop count of -1
            // repeats without end.
            player = Manager.createPlayer(getClass().getResourceAsStream("/menu.mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();

        } catch (Exception ex) {
            // Any failure is only printed, and the game goes on without sound.
            System.out.println("error in playsound" + ex);
        }

    }

    /* stop music */
    final void stopMusic() {
        try {
            // Expects startMusic to have created a player; a MediaException is printed and
            // ignored.
            player.stop();

        } catch (MediaException ex) {
            System.out.println("error in stopsound" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * when app first shown in foreground
     *
     */
    protected final void showNotify() {
    }

    /* when app hidden, stop music */
    protected final void hideNotify() {
        // Music stops when the canvas is hidden and starts again only on unpause or through the
        // mute key.
        stopMusic();
    }

    /* draw paused screen */
    final void drawPaused(Graphics g) {
        // Draws a black band from mid-screen with the label at y 100; because music is stopped
        // here, every paused repaint keeps it silent.
        g.setColor(0x000000);
        g.fillRect(0, screenHeight / 2, screenWidth, 60);
        g.setColor(0xFFFFFF);
        g.setFont(menuFont);
        g.drawString("Paused", screenWidth / 2, 100, Graphics.TOP | Graphics.HCENTER);
        stopMusic();
    }

    /** all graphics drawn by paint() */
    protected final void paint(Graphics g) {
        /* screen direction */
        switch (screenState) {
            // States 14, 1, 17, 11, 12 and 13 are handled by the checks below; state 4 ends the
            // app instead of drawing anything.
            case 2:
                drawHelp(g);
                break;
            case 3:
                drawAbout(g);
                break;
            case 4:
                exitGame(g);
                break;
            case 7:
                drawLogo1(g);
                break;
            case 8:
                drawTitle(g);
                break;
            case 9:
                drawMenu(g);
                break;
            case 15:
                drawSoundScreen(g);
                break;
        }
        switch (screenState) {
            case 14:
                drawLogo2(g);
                break;

        }
         /* game direction */
        if (screenState == 1) { //if screen is intro screen then draw intro screen
            drawIntro(g);
        }
        if (screenState == 17) {
            drawGame(g);
        }
        if (screenState == 11) { //if screen is lost screen then draw screen
            drawLost(g);
        }
        if (screenState == 12) { //if screen is won screen then draw screen
            drawWon(g);
        }
        if (screenState == 13) { //if screen is game over screen then draw screen
            drawGameOver(g);
        }
        /* paused style */
        if (paused) {
            // The pause overlay is drawn last so it covers whichever screen was just painted.
            drawPaused(g);
        }
    }

    /**
     * Draw the gameplay screen
     */
    protected final void drawGame(Graphics g) {
        /* HUD */
        g.setFont(hudFont);
        g.setColor(0xFF0000);
        // Anchored by its bottom-left corner at backgroundY, the screen height, so the image sits
        // on the bottom edge and slides left as backgroundX falls.
        g.drawImage(background, backgroundX, backgroundY, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("HIT:" + hits + "/10", 5, 5, Graphics.TOP|Graphics.LEFT);
        g.drawString("MISS:" + misses + "/5", screenWidth - 15, 5, Graphics.TOP | Graphics.RIGHT);
        // The helicopter frame advances once per paint, so animation speed follows the repaint
        // rate.
        helicopterSprite.setRefPixelPosition(helicopterX, helicopterY);
        helicopterSprite.nextFrame();
        helicopterSprite.paint(g);
        if (bombDropped) { // if bomb dropped
            drawBomb(g);
        }
        drawPlayer(g);
        // Collision is tested during painting, after the player and bomb sprites have been placed
        // for this frame.
        checkCollision(g);

          
      }

    /** draw player based on state */
    protected final void drawPlayer(Graphics g) {
        if (playerHit == false) {
            playerSprite.setRefPixelPosition(playerX, playerY);
            playerSprite.nextFrame();
            playerSprite.paint(g);
        } else {
            playerHitSprite.setRefPixelPosition(playerX, playerY);
            playerHitSprite.nextFrame();
            playerHitSprite.paint(g);
        }
    }

    /** draw bomb */
    protected final void drawBomb(Graphics g) {
        bombSprite.setRefPixelPosition(bombX, bombY);
        bombSprite.nextFrame();
        bombSprite.paint(g);
    }

    /** check if bomb and player collided */
    protected final synchronized void checkCollision(Graphics g) {
        // Pixel-level test. On a hit the bomb is parked at screenHeight, and the loop's next fall
        // step pushes it past the edge, which clears bombDropped and allows another drop.
        if (bombDropped && playerSprite.collidesWith(bombSprite, true)) {
            playerHit = true;
            hitTime = timeLeft;
            bombY = screenHeight; // Move bombY out of screen view
            hits++;
        }
    }

    /* show intro screen */
    protected final void drawIntro(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(introImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show game over screen */
    protected final void drawGameOver(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show level lost screen */
    protected final void drawLost(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(lostImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show level won screen */
    protected final void drawWon(Graphics g) {
        fillBackground(g, 0xDC25A9);
        try {
            // won.png is loaded again on every repaint of this screen rather than once in
            // loadImages.
            wonImage = Image.createImage("/won.png");
            g.drawImage(wonImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException ex) {
            System.out.println("error in drawYouWonLevel" + ex);
            ex.printStackTrace();
        }
    }

    /* show logo screen1 */
    protected final void drawLogo1(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show logo screen2 */
    protected final void drawLogo2(Graphics g) {
        fillBackground(g, 0xffffff);
        g.drawImage(logoImage2, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show sound screen */
    protected final void drawSoundScreen(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(soundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* show title screen */
    protected final void drawTitle(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* draw start menu */
    protected final void drawMenu(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.setFont(menuFont);
        g.setColor(0xFDC672);
        // Items are stacked menuSpacing pixels apart, starting one third of the way down.
        for (int i = 0; i < menuItems.length; ++i) {
            g.drawString(menuItems[i], screenWidth / 2, menuTop + (menuSpacing * i), Graphics.TOP | Graphics.HCENTER);
        }
        // Highlight box: for menuIndex 2 its top is menuTop - 20 + 40 = menuTop + 20, the HELP
        // row; it spans the middle half of the screen.
        g.drawRect(screenWidth / 4, (menuTop - menuSpacing) + (menuSpacing * menuIndex), screenWidth / 2, menuFont.getHeight());
    }

    /* draw Help screen */
    protected final void drawHelp(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.setFont(menuFont);
        g.setColor(0x09FF05);
        g.drawImage(helpImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* draw About screen */
    protected final void drawAbout(Graphics g) {
        fillBackground(g, 0xDC25A9);
        g.setFont(menuFont);
        g.setColor(0x09FF05);
        g.drawImage(aboutImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /* exit game */
    protected final void exitGame(Graphics g) {
        // Reached from paint once EXIT sets state 4.
        midlet.notifyDestroyed();
    }

    /* Fills the screen with a chosen color */
    protected final void fillBackground(Graphics g, int color) {
        // The clip is reset to the whole screen first so the fill covers every pixel.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /* Canvas loop. 
     * Update sprites.
     * Put thread to sleep.
     * Then tell the Canvas to draw itself again.
     */ 
    public final void run() {
        // Each pass updates state 17 unless paused, sleeps frameDelay and repaints; the logo
        // states time themselves with their own sleeps.
        while (true) {           
            try {
                if (!paused) { /* Only run the game when not paused */
                    // Logo screens move on by sleeping here: 2 s on state 7, then 2 s on state 14,
                    // ending on the title.
                    if (screenState == 7) {
                        Thread.sleep(2000);
                        screenState = 14;
                        repaint();
                    }
                    
                    if (screenState == 14) {
                        Thread.sleep(2000);
                        screenState = 8;
                        repaint();
                    }    
                    if (screenState == 17) { /* Update coordinates of each object */
                        // The background wraps once it has scrolled past 390 px; at level 1 it
                        // moves 5 + 2*1 = 7 px per tick.
                        if (backgroundX < -390) {
                            backgroundX = 0;
                        }

                                // The helicopter moves 2*level px per tick, for example 4 at level
                                // 2. Once it passes the right edge by a full frame width it
                                // reappears one frame width off the left edge; moving left, it
                                // wraps to the right edge.
                                if (facingRight){    
                         helicopterX = helicopterX + (2*level);
                         if ((helicopterX) >= (getWidth() + helicopterSprite.getWidth())) {
                         helicopterX = -helicopterSprite.getWidth();
                            }
                        }
                        
                         if (facingRight == false) {
                         helicopterX=helicopterX-(2*level);  
                          if (helicopterX <= -(helicopterSprite.getWidth())) {
                          helicopterX = (getWidth());
                                 }
                         }
                                        
                        // Locked against keyPressed and checkCollision, which also change bombY
                        // and bombDropped.
                        synchronized (this) {
                        if (bombY > screenHeight) { // count misses once the bomb has left the screen
                            // Every bomb used is either a hit or a miss: with 11 bombs left and 1
                            // hit, misses = 15 - 11 - 1 = 3.
                            misses = 15 - bombsLeft - hits;
                            bombDropped = false;
                        }

                        // Integer seconds: 12.5 s after startTime gives 60 - 12 = 48.
                        timeLeft = levelTime - ((System.currentTimeMillis() - startTime) / 1000);

                        backgroundX -= ((5) + (2 * level));
                        bombY += 2*level;
                        }

                        /** move player left and right */
                        if (playerX <= leftBound) { // start to move right after playerX reaches left side of screen
                            movingRight = true; // make player turn around
                            movingLeft = false;
                        }
                        if ((playerX) >= (getWidth()) - ((leftBound) + (playerSprite.getWidth()))) { // start to move left after player x reaches right side of screen
                            movingRight = false; // make player turn around
                            movingLeft = true;
                        }
                        // The player bounces between leftBound and the width minus leftBound and
                        // its frame width, moving level px per tick.
                        if (movingRight == true) {
                            playerX += level;
                        }
                        if (movingLeft == true) {
                            playerX -= level ;
                        }

                        // The hit pose ends once timeLeft falls two seconds below its value at the
                        // hit; a hit at 40 clears at 38.
                        if (timeLeft <= (hitTime - 2)) { playerHit = false; } 

                                 // Below level 4, misses are checked before hits, so five misses
                                 // loses even with ten hits. Winning level 3 raises level to 4, so
                                 // the next tick shows game over and resets to level 1.
                                 if (level<4){   /** check level status */
                           if (misses >= 5) { screenState = 11; }
                           else if (hits >= 10) { screenState = 12; }
                           }
                        else { screenState = 13; resetLevel(); }
                    }
                }
                // Sleeping and repainting continue while paused, so the paused overlay keeps being
                // drawn.
                Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps running.
                    System.out.println("Error in run: " + e); 
                    e.printStackTrace();
                }
            repaint(); /* always repaint */
        }
    }

    /* keys readings 
     * note: mobile devices might define their
     * directions differently
     * see also getGameAction()
     */
    protected final synchronized void keyPressed(int keycode) {
        /* variables */
        int action = getGameAction(keycode);
        // Synchronized with the loop's update block, so a drop or a state change is never applied
        // halfway through an update. Most screens simply advance on FIRE or the 5 key.
        switch (screenState) {

            case 1:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    // startTime is the point that timeLeft counts down from.
                    screenState = 17;
                    startTime = System.currentTimeMillis();
                }
                break;

            case 2:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 9;
                }
                break;

            case 3:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 9;
                }
                break;

            case 8:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 9;
                }
                break;

            case 9:
                if (action == Canvas.DOWN) {
                    // DOWN on the last row, 4, wraps to 1; UP below 1 wraps to 4.
                    if (menuIndex > 3) {
                        menuIndex = 1;
                    } else {
                        menuIndex++;
                    }
                }

                if (action == Canvas.UP) {
                    menuIndex--;
                    if (menuIndex < 1) {
                        menuIndex = 4; /* wrap to the last item */
                    }
                }
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = menuIndex;
                }

                break;
            case 11:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 9;
                    // After a loss the game returns to level 1 before the menu is shown again.
                    resetLevel();
                }
                break;
            case 12:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    // A win moves on only below level 4: the level goes up, counters and
                    // background are reset, and the clock restarts straight into play.
                    if(level < 4){
                    level++;
                    timeLeft = 0;
                    resetState();
                    startTime = System.currentTimeMillis();
                    screenState = 17;
                    }
                }
                break;

            case 13:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 9;
                }
                break;

            case 15:
                if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                    screenState = 7;
                }
                break;
            /** gameplay */
            case 17:
                /** drop bomb */
                if ((bombY > screenHeight) && (helicopterX >= 0) && (helicopterX < screenWidth)) {
                    if (action == Canvas.FIRE || keycode == KEY_NUM5) {
                        bombDropped = true;
                        bombsLeft--; 
                        // bomb position
                        bombY = helicopterY + helicopterImage.getHeight();
                        bombX = helicopterX;
                    }
                }

                /** pause */
                if (keycode == KEY_STAR) {
                    // Star toggles pause; resuming restarts the music only when sound is on, since
                    // drawPaused stopped it.
                    if (paused) {
                        paused = false;
                        if (soundOn) { startMusic(); }
                    } else {
                        paused = true;
                    }
                }

                /** steer helicopter */
                if (keycode == KEY_NUM4 || action == Canvas.LEFT) { // Fly helicopter left when left is pressed.
                    // Keys only set the direction; the loop moves the helicopter each tick.
                    facingRight = false;
                }
                if (keycode == KEY_NUM6 || action == Canvas.RIGHT) { // Fly helicopter right when right is pressed.
                    facingRight = true;
                }
                break;
        }
        /* check for mute key */
        if (keycode == KEY_POUND) {
            // The # key toggles sound on every screen, not just during play.
            if (soundOn) {
                soundOn = false;
                stopMusic();
            } else {
                soundOn = true;
                startMusic();
            }
        }
    }
}
