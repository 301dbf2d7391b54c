/*
 * Simulates a teleprinter by keeping the printed text in a character buffer and drawing its latest
 * lines on paper over a printer image, repainting through the ConsolePrinter or Editor it was
 * built with. add turns codes into characters, with 27 and 31 switching the shift, and for every
 * code shows a block at the print head during a 100 ms pause before a full repaint; type stores
 * characters directly. paint redraws the whole sheet and saves its Graphics in G, which update
 * reuses to draw only the characters after lastDrawn unless major asks for a full paint. Line
 * feeds coming through add keep at most 30 lines, dropping the oldest first. The inner Screen
 * canvas draws the same state 30 pixels lower and passes clicks to mouseDown.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
* Simulate the teleprinter
*/

class Printer 
{

  public Printer(Machine m,ConsolePrinter cp) 
  { machine = m;
    editor = null;
    console = cp;
    initialise();
  }
  
  public Printer(Machine m,Editor ed)                  
  { machine = m;
    editor = ed;
    console = null;
    initialise();
  }
  
  private void initialise()
  { text = new char[10000]; textsize = 10000;
    textlen = 0; lines = 0;
    pFont = new Font("Courier",Font.PLAIN,10);
    temp = new char[1];
    shift = 0;
    printImage = machine.getImage("Printer.png");
    rollImage = machine.getImage("Roller.png");
    lastDrawn = -1;
  }
    
  void drawChar(Graphics g, char c)
  { if (c=='\r') { x = PAPER_X+10; return; }
    if (c=='\n') { y += lineHeight; return; }
    // Characters outside y 62 to PAPER_Y are skipped without moving x.
    if (62<=y&&y<=PAPER_Y)
      { temp[0] = c;
        g.drawChars(temp,0,1,x,y);
        x += charWidth;  
        // x stops at PAPER_X+lineWidth, 496, so an overlong line overprints its last column.
        if (x>PAPER_X+lineWidth) x = PAPER_X+lineWidth; 
      }
  }
  
  public void paint(Graphics g)
  { G = g;
    g.drawImage(printImage,0,20,null);
    g.drawImage(rollImage,ROLL_X1,ROLL_Y1,null);
    // The paper top sits four lines above the first text line and is clamped to 0; e.g. 3 lines
    // give 250-7*12=166.
    int ty = PAPER_Y-((lines+4)*lineHeight);
    if (ty<0) ty = 0;
    g.setFont(pFont);
    g.setColor(Color.white);
    g.fillRect(PAPER_X,ty,PAPER_W,PAPER_Y-ty);
    g.setColor(Color.black);
    // Text starts lines*12 above PAPER_Y so the last line feed lands on PAPER_Y; with 3 lines y
    // starts at 214 and ends at 250.
    y = PAPER_Y - (lines*lineHeight);
    x = PAPER_X + 10;
    for (int k=0; k<textlen && y<=PAPER_Y; k++) 
        { drawChar(g,text[k]);
          lastDrawn = k;
        }
    // While add is pausing, a 20x10 block marks the print head.
    if (block) g.fillRect(x-10,y-10,20,10); 
    g.drawLine(PAPER_X,PAPER_Y-48,PAPER_X+PAPER_W,PAPER_Y-48);
  } // paint
    
  /**
   * major forces a full paint; otherwise only the characters after lastDrawn are drawn, into the
   * Graphics saved by the last paint.
   */
  public void update(Graphics g)
  { if (major)
      { paint(G); 
        major = false; minor = false;
      }
      
    else  
    { for (int k=lastDrawn+1; k<textlen; k++)
        { drawChar(G,text[k]); lastDrawn = k; }
      minor = false;
      if (block) g.fillRect(x-10,y-10,20,10);        
    }
  } // Update
  
  void clear()
  { textlen = 0; lines = 0;
    lastDrawn = -1;
  }
  
  void repaintCanvas()
  { if (editor!=null) editor.repaintx();
    else console.repaintx();
  } 
    
  /**
   * Code 0 stores nothing, yet it still runs the block, the pause and both repaints at the end.
   * Codes 28 to 30 give a space, a carriage return and a line feed. All other codes index decode
   * at code plus shift.
   */
  public void add(int k)  
  {if (k!=0)                
     if (k==27) shift = 0;
     else if (k==31) shift = 32;
          else { minor = true;
                 char c;
                 if (k==28) c = ' ';
                 else if (k==29) c = '\r';
                      else if (k==30)
                           { c = '\n';
                             lines++;
                             major = true;
                             // Past 30 lines, the text up to and including the first line feed is
                             // removed and the rest moved down. lastDrawn is left unchanged, so
                             // the major flag set above makes the next repaint redraw everything.
                             while (lines>30)
                               { int ct = 0;
                                 for (int j=0; j<textlen; j++)
                                   if (text[j]=='\n') { ct = j+1; break; }
                                 textlen -= ct;
                                 for (int j=0; j<textlen; j++) text[j] = text[j+ct];
                                 lines--;
                               } 
                           }
                      else c = decode.charAt(k+shift);                               
                 // Grows by 1000 when full, copying the stored text across.
                 if (textlen>=textsize)
                   { textsize += 1000;
                     char[] tx1 = new char[textsize];
                     for (int j=0; j<textlen; j++) tx1[j] = text[j];
                     text = tx1;
                   }
                 text[textlen++] = c;
               }
    block = true; 
    repaintCanvas();
    // The block shows for 100 ms; the following full repaint, with block false, removes it.
    machine.pause(100);
    block = false; major = true;  // a full paint takes the block away
    repaintCanvas();
  }
    
  void type(int c)
  { // A newline stores two characters, so leave room for both
    if (textlen+1>=textsize)
      { textsize += 1000;
        char[] tx1 = new char[textsize];
        for (int j=0; j<textlen; j++) tx1[j] = text[j];
        text = tx1;
      }
    // Code 10 is stored as a carriage return followed by a line feed, so drawing returns to the
    // left margin.
    if (c==10) 
      { lines++; major = true; text[textlen++] = '\r'; }
    text[textlen++] = (char)c;
    repaintCanvas();
  }
  
  public boolean mouseDown(int x,int y)
  { if (PAPER_X<=x&&x<=PAPER_X+PAPER_W&&y<=PAPER_Y) 
      { clear();
        major = true;
        repaintCanvas();
      }
    else if (ROLL_X1<=x&&x<=ROLL_X2&&ROLL_Y1<=y&&y<=ROLL_Y2)
      { add(30);
        major = true;
        repaintCanvas();
      }
    return false;
  }
  
  public boolean keyDown(char c) { return false; }
    
  private class Screen extends Canvas implements MouseListener,KeyListener,MouseMotionListener {

  /**
   * Screen reads and writes the enclosing Printer's fields, so its drawChar moves the same x and y
   * that Printer uses.
   */
  Screen(Printer p)
  { printer = p;
    addMouseListener(this);
    addKeyListener(this);
    setSize(400,400);
    setVisible(true);
  }
    
  void drawChar(Graphics g, char c)
  { if (c=='\r') { x = PAPER_X+10; return; }
    if (c=='\n') { y += lineHeight; return; }
    // The lower bound matches Printer.drawChar, but the upper bound is 30 pixels lower, for this
    // canvas's layout.
    if (62<=y&&y<=PAPER_Y+30)
      { temp[0] = c;
        g.drawChars(temp,0,1,x,y);
        x += charWidth;  
        if (x>PAPER_X+lineWidth) x = PAPER_X+lineWidth; 
      }
  }
  
  public void paint(Graphics g)
  { printer.G = g;
    g.drawImage(printImage,0,50,machine);
    g.drawImage(rollImage,ROLL_X1,ROLL_Y1+32,machine);
    int ty = PAPER_Y+30-((lines+4)*lineHeight);
    // The paper top is clamped at 50, where the printer image starts.
    if (ty<50) ty = 50;
    g.setFont(pFont);
    g.setColor(Color.white);
    g.fillRect(PAPER_X,ty,PAPER_W,PAPER_Y+30-ty);
    g.setColor(Color.black);
    y = PAPER_Y + 30 - (lines*lineHeight);
    x = PAPER_X + 10;
    for (int k=0; k<textlen && y<=(PAPER_Y+30); k++) 
        { drawChar(g,text[k]);
          lastDrawn = k;
        }
    g.drawLine(PAPER_X,PAPER_Y-18,PAPER_X+PAPER_W,PAPER_Y-18);
  } // paint
    
  void update()
  { if (major)
      { paint(G); major = false; minor = false; }
    else  
    { for (int k=lastDrawn+1; k<textlen; k++)
        { drawChar(G,text[k]); lastDrawn = k; }
      minor = false;       
    }
  } // Update
  
  public void mouseEntered(MouseEvent e)
  { requestFocusInWindow(); }
  
  public void mouseExited(MouseEvent e) { }  
  
  public void mousePressed(MouseEvent e) 
  { int x = e.getX();
    int y = e.getY();
    printer.mouseDown(x,y);
  }   
  public void mouseReleased(MouseEvent e) { }
  public void mouseClicked(MouseEvent e) { }
  public void mouseMoved(MouseEvent e) { }
  public void mouseDragged(MouseEvent e) { }
  
  public void keyPressed(KeyEvent e) 
  { char ch = e.getKeyChar();
    // Key char 17, which Ctrl+Q produces, ends the whole program.
    if (ch==17) System.exit(0);
  } 
  
  public void keyReleased(KeyEvent e) { }
  public void keyTyped(KeyEvent e) { }   
  
  Printer printer; 

  static final long serialVersionUID =987654341L;
  
  } // inner Screen
              
  static final int PAPER_X =  56;  
  static final int PAPER_Y = 250;  
  static final int PAPER_W = 454;
  
  static final int ROLL_X1 = 614;
  static final int ROLL_X2 = 642;
  static final int ROLL_Y1 =  81;
  static final int ROLL_Y2 = 154;
  
  static final int lineWidth = 440;
  static final int lineHeight = 12;
  static final int charWidth = 6;
  
  /**
   * Indexed by code plus shift, so a shift of 32 selects the second half of the table.
   */
  static final String decode = " 12*4$=78',+:-.%0()3?56/@9\u00a3"
                             + "      "
                             + "ABCDEFGHIJKLMNOPQRSTUVWXYZ     ";
  
  Machine machine;
  /**
   * major requests a full paint; add sets minor when it stores a character, and both paint paths
   * clear it.
   */
  boolean major,minor;
  char[] text,temp;
  int textsize,textlen,lines,x,y,shift,lastDrawn;
  boolean block;       
  
  Font pFont;
  Image printImage;
  Image rollImage;
  ConsolePrinter console;
  Editor editor;
  Graphics G;
  
} // class Printer
