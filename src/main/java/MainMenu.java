/*
 * Runs the title menu and its credits and help pages. The constructor loads three string tables
 * and picks the first screen. The static handleKey steps a small state machine: state 0 is the
 * menu, 1 the credits and 2 the help, with page holding the current subpage. paint draws whichever
 * screen state selects. State, selection and loaded resources sit in static fields that the static
 * key handler and the instance painter share. Starting play goes through releaseResources, then
 * hands control back to Game by setting its loadStep, startMode and gameState.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All menu state is static so handleKey can run without an instance; paint reads the same fields,
 * so a second instance would share and reset them.
 */
final class MainMenu
{           
    /**
     * Screen size is copied from Game once in the constructor, so later changes to
     * Game.screenWidth or screenHeight are not seen here.
     */
    final int width;
    final int height;

    /**
     * Active screen: 0 menu, 1 credits, 2 help; both paint and handleKey switch on this value.
     */
    static byte state;
    
    /**
     * Static so the static key handler can reach the parent; it is set to null when the menu hands
     * over to play.
     */
    private static Game game = null;
    /**
     * Index of the shown menu entry, kept in 0..4 by wrapping in handleKey; it indexes menuTexts
     * directly.
     */
    static int selectedIndex; 
    /**
     * Entries 0..4 are the menu item labels and entry 5 is the confirmation dialog text, so the
     * table needs at least six strings.
     */
    static String[] menuTexts = null;
    static String[] helpTexts = null;
    static String[] creditTexts = null;
    static Font font = null;
    
    /**
     * Loaded lazily by paintMenu on its first draw.
     */
    static Image midpLogo = null;
    
    /**
     * Current subpage: the credits use 0..4 and the help uses 0..5.
     */
    static byte page;

    /**
     * Font and text tables are filled before onMenuCreated is called at the end, since paint reads
     * them.
     */
    MainMenu(Game parent) {
	game = parent;
        this.width = Game.screenWidth;
        this.height = Game.screenHeight;

	font = Font.getDefaultFont();
   
	TextLoader loader = new TextLoader();
	menuTexts = loader.loadStrings("res/smm1");
	helpTexts = loader.loadStrings("res/shelp1");
	creditTexts = loader.loadStrings("res/scred1");

	// Start mode 3 opens the credits pages directly
	if (Game.startMode == 3) {
	    page = 0;
	    state = 1;
	} else {
	    state = 0;
	}
		
        // The parent is notified only after every static field has been set.
        game.onMenuCreated();
    }

    /**
     * Changes take effect on the next paint, which reads state, page and selectedIndex.
     */
    static void handleKey(int key) {
	switch(state) {
	case 0:
	    // While the confirmation dialog is up it captures all keys. The left soft key or 1
	    // confirms and the right soft key or 3 cancels; any other key is ignored. The return stops
	    // the key from also moving the menu.
	    if (Game.confirmVisible) {
		if (key == Game.leftSoftKey || key == Canvas.KEY_NUM1) {
		    Game.confirmVisible = false;
                    // Confirming starts play with start mode 0: resources are dropped first, then
                    // gameState 3 hands control to Game.
                    Game.loadStep = 1;
                    releaseResources();
                    Game.startMode = 0;
                    Game.gameState = 3;
                    game = null;
		} else if(key == Game.rightSoftKey || key == Canvas.KEY_NUM3) {
		    Game.confirmVisible = false;
		}
		return;
	    }
            // Left and right cycle through five entries with wraparound. For example, 4 then right
            // gives 5, which wraps to 0; 0 then left gives -1, which wraps to 4.
            if (key == Canvas.KEY_NUM6 || key == Game.rightKey) {
                selectedIndex++;
                selectedIndex = (selectedIndex >= 5) ? 0 : selectedIndex ;
            } else if (key == Canvas.KEY_NUM4 || key == Game.leftKey) {
                selectedIndex--;
                selectedIndex = (selectedIndex < 0) ? 4 : selectedIndex ;
            } else if (key == Game.rightSoftKey) {
                Game.soundEnabled = !Game.soundEnabled;
                Game.updateSound();
            }
            // This test is not an else branch of the navigation test, so the left soft key also
            // arrives here and activates the current entry.
            if (key == Canvas.KEY_NUM5 || key == Game.fireKey || key == Game.leftSoftKey) {
                switch (selectedIndex) {
                // Entry 0 only opens the confirmation; play starts once the player accepts it.
                case 0:
                    if(!Game.confirmVisible) {
			Game.confirmVisible = true;
			Game.playSound((byte) 8);
                    }
                    break;
                // Entry 1 starts play at once with start mode 1 and refreshes the sound settings.
                case 1:
                    Game.loadStep = 1;
                    releaseResources();
                    Game.startMode = 1;
                    Game.gameState = 3;
                    game = null;
                    Game.updateSound();
                    break;
                case 2:
                    // Entries 2 and 3 open the credits and the help at their first page.
                    page = 0;
                    state = 1;
                    break;
                case 3:
                    page = 0;
                    state = 2;
                    break;
                case 4:
                    // Entry 4 clears Game.running.
                    Game.running = false;
                    break;
                }
            }
            break;
        case 1:
            // Credits paging: left on page 0 or right on page 4 returns to the menu, so the pages
            // run 0..4.
            if (key == Canvas.KEY_NUM4 || key == Game.leftKey || key == Game.leftSoftKey) {
                if (page == 0) {
                    state = 0;
		} else {
                    page--;
                }
            } else if (key == Canvas.KEY_NUM6 || key == Game.rightKey || key == Game.rightSoftKey) {
                if (page < 4) {
                    page++;
                } else {
		    state = 0;
		}
            }
            break;
        case 2:
            System.out.println(page);
            // Help paging works the same way but with six pages, 0..5.
            if (key == Canvas.KEY_NUM4 || key == Game.leftKey || key == Game.leftSoftKey) {
                if (page == 0) {
                    state = 0;
		} else {
                    page--;
                }
            } else if (key == Canvas.KEY_NUM6 || key == Game.rightKey || key == Game.rightSoftKey) {
                if (page < 5) {
                    page++;
                } else {
		    state = 0;
		}
            }
            break;
        }
    }

    final void paint(Graphics graphics) {
	// The shared background is loaded once. If loading fails, the error is dropped and the field
	// stays null, so the next paint tries again.
	if (Game.background == null) {
	    try {
		Game.background = Image.createImage("/res/bg");
	    } catch(IOException ioe) {}
	}
	switch (state) {
	case 0:
	    paintMenu(graphics);
	    break;
	case 1:
	    paintCredits(graphics);
	    break;
	case 2:
            paintHelp(graphics);
	    break;
	}

        // The dialog is painted last so it sits over whichever screen was drawn.
        if(Game.confirmVisible) {
	    Game.drawDialog(graphics, font, menuTexts[5]);
        }
    }

    private void paintMenu(Graphics graphics) {
	// Same lazy load as the background; on failure the logo stays null and loading is retried on
	// the next paint.
	if (midpLogo == null) {
	    try {
		midpLogo = Image.createImage("/res/midp2small.png");
	    } catch(IOException ioe) {}
	}
	
	graphics.setFont(font);
        graphics.setColor(0x0);
        // Reset the clip to the full screen so the clear covers it all, whatever clip the caller
        // left.
        graphics.setClip(0,0,width,height);
        graphics.fillRect(0,0,width,height);

        graphics.drawImage(Game.background,width>>1,height>>1,Graphics.HCENTER |
		Graphics.VCENTER);
	// The logo is centred on the bottom edge, below the menu line at height-25.
	graphics.drawImage(midpLogo, width>>1,height,Graphics.HCENTER |
		Graphics.BOTTOM);


	Game.drawFrame(graphics,0,0x9c3c2b,true);

        // Draw Menu
        graphics.setColor(0); // Add a slight shadow
        // Three black copies offset by 1, 2 and 3 pixels build a drop shadow. The white copy drawn
        // later at the unshifted spot lands on top of them.
        graphics.drawString(menuTexts[selectedIndex], (width>>1)+1, height-25+1, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString(menuTexts[selectedIndex], (width>>1)+2, height-25+2, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawString(menuTexts[selectedIndex], (width>>1)+3, height-25+3, Graphics.HCENTER | Graphics.BOTTOM);

        // Draw left navigation pointer
        graphics.drawString("<", 11, height-25+1, Graphics.LEFT | Graphics.BOTTOM);
        // The shadow copies of each pointer are offset 1 to 3 pixels from the white one drawn
        // later at x=10.
        graphics.drawString("<", 12, height-25+2, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("<", 13, height-25+3, Graphics.LEFT | Graphics.BOTTOM);

        // Draw right nav pointer
        graphics.drawString(">", (width-10)+1, height-25+1, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawString(">", (width-10)+2, height-25+2, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawString(">", (width-10)+3, height-25+3, Graphics.RIGHT | Graphics.BOTTOM);

        // White is set once here and covers the selected label, both pointers and the soft key
        // labels.
        graphics.setColor(0xffffff);
        // Draw selected item in the menu
        graphics.drawString(menuTexts[selectedIndex], width>>1, height-25,
		Graphics.HCENTER | Graphics.BOTTOM);

        // Draw left navigation pointer
        graphics.drawString("<", 10, height-25, Graphics.LEFT | Graphics.BOTTOM);

        // Draw right nav pointer
        graphics.drawString(">", width-10, height-25, Graphics.RIGHT | Graphics.BOTTOM);

        // Draw soft key actions
        graphics.drawString(Game.softKeyLabels[2],0,height,Graphics.LEFT | Graphics.BOTTOM);
	
        // The right soft key label follows the current sound flag, matching the toggle in
        // handleKey.
        graphics.drawString(Game.soundEnabled ? "Sound" : "No Sound", width, height, Graphics.RIGHT|Graphics.BOTTOM);
	
    }

    /**
     * Credits lines are laid out downward from baseline 34. Each page's heading is drawn in a
     * highlight colour, and every later line moves down by the font height plus 2, with 3 more
     * after the heading. With a 12 pixel font the heading sits at 34 and the next lines at 51, 65
     * and 79.
     */
    private void paintCredits(Graphics graphics) {
	graphics.setFont(font);
        int offsetHeight = font.getHeight();
        int posx = width>>1;
        int headingGap = 3;
        int offsetY = 34;
        graphics.setClip(0,0,width,this.height);
	graphics.setColor(0);
        graphics.fillRect(0,0,width,this.height);

	graphics.drawImage(Game.background,width>>1,this.height>>1,Graphics.HCENTER | Graphics.VCENTER);
	Game.drawFrame(graphics,0,0x9c3c2b,false);
        // Pages index creditTexts by hand and some reuse entries; index 16 is the highest used, so
        // the table needs at least 17 strings.
        switch (page) {
        case 0:
            graphics.setColor(0xc2e9);
            graphics.drawString(creditTexts[0], posx, offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            graphics.drawString(creditTexts[1], posx, offsetY+=(offsetHeight+2+headingGap), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[2], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[3], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[4], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[16], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 1:
            offsetY = 34;
            graphics.setColor(0xc2e9);
            graphics.drawString(creditTexts[5], posx, offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            graphics.drawString(creditTexts[6], posx, offsetY+=(offsetHeight+2+headingGap), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[7], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[8], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[9], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[10], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 2:
            offsetY = 34;
            graphics.setColor(0xc2e9);
            graphics.drawString(creditTexts[11], posx, offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            graphics.drawString(creditTexts[12], posx, offsetY+=(offsetHeight+2+headingGap), Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 3:
            offsetY = 34;
            graphics.setColor(0xc2e9);
            graphics.drawString(creditTexts[13], posx, offsetY, Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0xffffff);
            graphics.drawString(creditTexts[1], posx, offsetY+=(offsetHeight+2+headingGap), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[7], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[14], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[3], posx, offsetY+=(offsetHeight+2), Graphics.HCENTER | Graphics.BOTTOM);
            break;

        case 4:
            graphics.setColor(0xffffff);
	    // The last page switches to a small monospace font, then restores the shared font so the
	    // soft key labels below use the normal font.
	    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	    graphics.drawString("copyright 2005", posx, (this.height>>1)-10,
		    Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString(creditTexts[15], posx, this.height>>1,
		    Graphics.HCENTER | Graphics.TOP);
	    graphics.setFont(font);
            break;
        }

	// LEFT
	if (page > 0) {
	    // The left side shows an arrow when a previous page exists. On page 0 it shows the back
	    // label instead, since left there leaves the credits.
	    Game.drawArrow(graphics, 0, this.height-10, 0x0fffffff, Graphics.LEFT);
        } else {
            // Draw back soft key action
            graphics.setColor(0xffffff);
            graphics.drawString(Game.softKeyLabels[3],0,this.height-font.getHeight(),Graphics.LEFT | Graphics.TOP);
        }
	// RIGHT
	if (page < 4) {
	    Game.drawArrow(graphics, width-6, this.height-10, 0x0fffffff, Graphics.RIGHT);
        } else {
            graphics.setColor(0xffffff);
            // The label is right-aligned by hand: x is the screen width minus the label width,
            // with a left anchor.
            graphics.drawString(Game.softKeyLabels[3],width-font.stringWidth(Game.softKeyLabels[3]),this.height-font.getHeight(),Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Help text is top-anchored at x=20 from y=20, and each line sits below the last by the font
     * height plus 2. With a 12 pixel font, page 0 rows start at 20, 35, 49 and 63.
     */
    private void paintHelp(Graphics graphics) {
	graphics.setFont(font);
        int offsetHeight = font.getHeight();
        graphics.setColor(0x0);
        graphics.setClip(0,0,width,height);
        graphics.fillRect(0,0,width,height);
        graphics.drawImage(Game.background,width>>1,height>>1,Graphics.HCENTER | Graphics.VCENTER);        
        Game.drawFrame(graphics,0,0x9c3c2b,false);
        int offsetY = 0;
        graphics.setColor(0xffffff);
        switch (page) {
        case 0:
            offsetY = 20;
            graphics.drawString(helpTexts[0],20,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[1],20,offsetY+=(offsetHeight+2+1),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[2],20,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[3],20,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[4],20,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            break;
        case 1:
            offsetY = 20;
            graphics.drawString(helpTexts[0],20,offsetY,Graphics.LEFT | Graphics.TOP);
            // Page 1 pairs key names with sprites drawn 28 pixels to the right. The image anchor
            // is its bottom centre, so the +10 and +13 offsets seat each sprite on its text row.
            graphics.drawString("*: ",20,offsetY+=(offsetHeight+6),Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[8],20+28,offsetY+10,Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("0: ",20,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[4],20+28,offsetY+10,Graphics.HCENTER | Graphics.BOTTOM);
            graphics.drawString("#: ",20,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[7],20+28,offsetY+13,Graphics.HCENTER | Graphics.BOTTOM);
            break;
        case 2:
            offsetY = 20;
            graphics.drawString(helpTexts[17],20,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xffffff);
            // Page 2 draws a 15 by 5 colour bar at x=26 beside each label at x=44, 3 pixels below
            // the top of its row.
            graphics.drawString(helpTexts[10],44,offsetY+=(offsetHeight+2+4),Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xff0000);
            graphics.fillRect(26,offsetY+3,15,5);

            graphics.setColor(0xffffff);
            graphics.drawString(helpTexts[11],44,offsetY+=(offsetHeight+2+2),Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0x0000ff);
            graphics.fillRect(26,offsetY+3,15,5);

            graphics.setColor(0xffffff);
            graphics.drawString(helpTexts[18],44,offsetY+=(offsetHeight+2+2),Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0x00ff00);
            graphics.fillRect(26,offsetY+3,15,5);
            break;
        case 3:
            offsetY = 20;
            // Pages 3 and 5 put a sprite at x=25 and its text at x=45, with small per-row offsets
            // to line the two up.
            graphics.drawImage(Game.sprites[1],25,offsetY+=7,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[8],45,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[0],25,(offsetY+=(offsetHeight+4))+3,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[9],45,offsetY+2,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[5],25,(offsetY+=(offsetHeight+4))+6,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[10],45,offsetY+3,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[2],25,(offsetY+=(offsetHeight+4))+6,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[11],45,offsetY+4,Graphics.LEFT | Graphics.TOP);
            break;
        case 4:
            offsetY = 20;
            // Each item icon is top-aligned with its text row, and each row steps down by the font
            // height plus 2.
            graphics.drawImage(Game.itemImages[0],25,offsetY+=3,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[12],45,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.itemImages[3],25,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[13],45,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.itemImages[5],25,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[14],45,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.itemImages[7],25,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[15],45,offsetY,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.itemImages[9],25,offsetY+=(offsetHeight+2),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[16],45,offsetY,Graphics.LEFT | Graphics.TOP);
            break;
        case 5:

            offsetY = 20;
            graphics.drawImage(Game.sprites[9],25,offsetY+=(offsetHeight),Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[5],45,offsetY+2,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[10],25,(offsetY+=(offsetHeight+4))+3,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[6],45,offsetY+4,Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(Game.sprites[11],25,(offsetY+=(offsetHeight+4))+6,Graphics.LEFT | Graphics.TOP);
            graphics.drawString(helpTexts[7],45,offsetY+4,Graphics.LEFT | Graphics.TOP);
            break;
        }

        // LEFT
	if (page > 0) {
	    Game.drawArrow(graphics, 0, height-10, 0x0fffffff, Graphics.LEFT);
        } else {
            // Draw back soft key action
            graphics.setColor(0xffffff);
            graphics.drawString(Game.softKeyLabels[3],0, height-font.getHeight(),Graphics.LEFT | Graphics.TOP);
        }
	// RIGHT
	if (page < 5) {
	    // The right arrow shows while another help page follows. On page 5 the back label takes
	    // its place, matching the right key returning to the menu.
	    Game.drawArrow(graphics, width-6, height-10, 0x0fffffff, Graphics.RIGHT);
        } else {
            graphics.setColor(0xffffff);
            graphics.drawString(Game.softKeyLabels[3],width-font.stringWidth(Game.softKeyLabels[3]), height-font.getHeight(),Graphics.LEFT | Graphics.TOP);
        }
    }
	
    /**
     * Drops the logo, menu texts and font before play starts; the help and credit tables and the
     * shared background are kept.
     */
    static final void releaseResources() {
	midpLogo = null;
	menuTexts = null;
	font = null;
    }

}
