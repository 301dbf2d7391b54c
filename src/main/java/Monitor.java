/*
 * Displays a 30-line scrolling window onto the 8192-word core store, with a 64x128 pixel map in
 * which each pixel stands for one word. Each line shows a word's address, its octal value, its two
 * decoded field groups and six characters. updateMap colours the pixel of each written word and
 * flags the word in changed, so update redraws only the flagged visible lines unless redraw is -2,
 * which forces a full paint. Keys and the mouse move the window's start address, wrapping at 8192,
 * and mark lines by pressing and dragging; other keys go to the machine keyboard. Register values
 * are read from machine.cpu on every repaint, and the word at SCR halved is highlighted yellow.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

/** Simulates the Scope and Indicators */

class Monitor extends Canvas {  
  public Monitor(Machine m)
  { machine = m;
    address = 0;
    mFont = new Font("Courier",Font.PLAIN,14);
    // One flag per core word, indexed by the same 13-bit address; it is set when a word must be
    // redrawn and cleared once refreshWord draws it.
    changed = new byte[8192];
    // Bit 0 marks the line under a pressed mouse; mouseUp and mouseDrag clear it with a 0x7e mask.
    mark = new byte[8192];
  }
  
  void clearMap () 
  // Draw a white rectangle
  { Graphics g = map.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0,0,64,128);
    g.dispose();
  }
  
  void initMap()
  { // Returns null until the component can produce an image, so init stays true and the map
    // creation is tried again on the next call.
    map = (BufferedImage)machine.createImage(64,128);
    if (map!=null)
      { mapIndex = 0;
        clearMap();
        init = false;
      }
  }
  
  void updateMap(int n)
  { if (init) { initMap(); if (init) return; }
    // The address splits into a 6-bit column and a 7-bit row, so the 64x128 map covers all 8192
    // words; e.g. n=645 gives x=5, y=10.
    int x = n & 63;
    int y = (n>>6) & 127;
    mapIndex++;
    // Hue steps by 0.05 on each write, so the colour sequence repeats every 20 writes.
    int rgb = Color.HSBtoRGB(mapIndex*0.05f,1.00f,1.0f);
    map.setRGB(x,y,rgb);
    changed[n] = 1;
    redraw = n;
    machine.repaint();
  }
  
  String pad(int n,int p)
  { String s = "              " + n;
    return s.substring(s.length()-p);
  }
  
  String doChars(long word)
  // Take six bits at a time
  { StringBuffer s = new StringBuffer(" ");
    int k;
    
    // Six groups at shifts 30 down to 0 cover the low 36 bits, so the top three bits of the word
    // are never shown as characters.
    for (k = 30; k>=0; k-=6)
      { s.append(decode.charAt((int)(word>>k) & 0x3f)); }
    return new String(s);
  }
     
  String convert(int n)
  // Convert word n to a line on the screen
  { long word = machine.cpu.CORE_STORE[n];
    String s = pad(n,4) + " "
               + Octal.fmt(word,13) + " ";
    int f1,n1,f2,n2,d;
    // The word splits into a 6-bit field at bit 33, a 13-bit address at bit 20, a one-bit flag at
    // bit 19, a 6-bit field at bit 13 and a 13-bit address at bit 0.
    f1 = (int)(word>>33) & 0x03F;
    n1 = (int)(word>>20) & 0x1FFF;
    d = (int)(word>>19) & 0x01;
    f2 = (int)(word>>13) & 0x03F;
    n2 = (int)word & 0x1FFF;
  
    s = s + Octal.fmt(f1,2) + pad(n1,5);
    if (d==1) s = s + " / ";
    else s = s + " : ";
    s = s + Octal.fmt(f2,2) + pad(n2,5);    
    s = s + doChars(word);
    return s;
  }
  
  void refreshWord(Graphics g,int n)
  // Redraw word n
  { if (((n-address) & 0x1fff) < 30)
    { Font temp=g.getFont();
      int base = 50;
      base = base + ((n-address) & 0x1fff)*18;
      // Yellow takes priority over the grey used for marked lines.
      if (n==(machine.cpu.SCR>>1)) g.setColor(Color.yellow);
      else if (mark[n]!=0) g.setColor(Color.lightGray);
           else g.setColor(Color.white);
      g.fillRect(0,base,400,16);
      g.setColor(Color.black);
      g.setFont(mFont);
      g.drawString(convert(n),10,base+10);
      g.setFont(temp);
      // Clearing the flag makes update skip this word until it is flagged again.
      changed[n] = 0;
    }
  }
  
  void updateRegs(Graphics g)
  { long acc = machine.cpu.ACC & Cpu.BITS39;
    int scr = machine.cpu.SCR >> 1;
    String s = "Acc: " + Octal.fmt(acc,13)
               + ", SCR: " + scr;
    g.setColor(Color.white);
    g.fillRect(0,585,400,15);
    g.setColor(Color.blue);
    g.drawString(s,5,595); 
    // When SCR moves, both the old and the new rows are redrawn so the yellow highlight leaves the
    // previous word.
    if (scr!=lastexec) 
      { refreshWord(g,lastexec);
        refreshWord(g,scr);
        lastexec = scr;
      }
  }
  
  public void paint(Graphics g)
  // Redraw all the displayed words
  { int n;
    
    if (init) initMap();
    g.setColor(Color.white);
    g.fillRect(0,50,800,600);
    g.setColor(Color.black);
    for (n=0; n<30; n++)
      { int a = (address+n) & 0x1fff;
        refreshWord(g,a);
        changed[a] = 0;
      }
    // The black fill is one pixel larger on each side than the map drawn at 701,51, which frames
    // it.
    g.fillRect(700,50,66,130);
    g.drawImage(map,701,51,this);
    updateRegs(g);
    redraw = -1;
  }
  
  /**
   * A redraw value of -2 forces a full paint; any other value, including the word numbers
   * updateMap stores, redraws only visible words flagged in changed. The map and registers are
   * drawn in both cases.
   */
  public void update(Graphics g)
  { if (redraw==-2) paint(g);
    else
    { for (int n=0; n<30; n++)
        { int a = (address+n) & 0x1fff;
          if (changed[a]!=0) refreshWord(g,a);
        }
    }
    g.drawImage(map,701,51,this);
    updateRegs(g);
  }
  
  void printScreen()
  { int n;
    for (n=0; n<30; n++)
      { int a = (address + n) & 0x1fff;
        System.out.println(convert(a));
      }
  }   
  
  public boolean mouseDown(int x,int y,int c) 
  { int n = (((y-50)/18)+address) & 0x1fff;
    // A click on the map jumps the window to the start of the clicked row; e.g. y=61 gives row 10
    // and address 640.
    if (701<=x&&x<=764&&51<=y&&y<=178)
      { address = (y-51)*64; 
        redraw = -2;
        machine.repaint();
      }  
    else if (185<x&&x<216) 
           System.out.println("press on N1 @ " + n); 
         else if (265<x&&x<296) 
                System.out.println("press on N2 @ " + n); 
              else   
                { System.out.println("mouse press at " + x + "," + y);
                  // Remembers the marked line so that mouseUp and mouseDrag know which mark to
                  // clear.
                  scanLine = n;
                  mark[n] |= 1;
                  changed[n] = 1;
                  machine.repaint();
                }  
    return true;
  }                                                                                                                                                       
  
  public boolean mouseUp(int x,int y)
  { mark[scanLine] &= 0x7e;
    changed[scanLine] = 1;
    machine.repaint();
    return true;
  }
  
  public void mouseDrag(int x,int y)
  { int n = (((y-50)/18)+address) & 0x1fff;
    // The mark moves only when the pointer crosses into a different row.
    if (n!=scanLine) 
      { mark[scanLine] &= 0x7e;
        changed[scanLine] = 1;
        mark[n] |= 1;
        changed[n] = 1;
        scanLine = n;
        machine.repaint();
      }  
  }
  
  public boolean keyDown(int c)
  { if (c==KeyEvent.VK_UP)
      { address = (address-1) & 0x1fff;
        redraw = -2;
        machine.repaint();
      }
    else if (c==KeyEvent.VK_DOWN)
           { address = (address+1) & 0x1fff;
             redraw = -2;
             machine.repaint();
           }  
         else if (c==KeyEvent.VK_SHIFT)
                { printScreen(); }
              else if (c==KeyEvent.VK_PAGE_UP)
                     { address = (address-30) & 0x1fff;
                       redraw = -2;
                       machine.repaint();
                     }
                   else if (c==KeyEvent.VK_PAGE_DOWN)
                          { address = (address+30) & 0x1fff;
                            redraw = -2;
                            machine.repaint();
                          }
                        else if (c==KeyEvent.VK_DELETE)
                          { clearMap();
                            machine.repaint();
                          }
                        else return machine.keyboard.keyDown(c); 
    return true;
  }
  
  public boolean keyUp(int c)
  { return machine.keyboard.keyUp(c);
  }
  
  Machine machine;
  int address;
  Font mFont;
  BufferedImage map;
  int mapIndex;
  /**
   * -1 means incremental drawing and -2 requests a full paint.
   */
  int redraw = -1;
  /**
   * Stays true until initMap obtains an image, and map is null until then.
   */
  boolean init = true;  
  byte[] changed;
  byte[] mark; 
  int scanLine;
  int lastexec;
  
  static final String decode = "_12*4$=78',+:-.%0()3?56/@9\u00a3"
                             + "_ ____"
                             + "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                             + "_ ___";
  static final long serialVersionUID =987654329L;
} // Monitor
