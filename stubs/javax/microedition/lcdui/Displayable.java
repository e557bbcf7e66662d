/* Stand-in for the J2ME host's javax.microedition.lcdui.Displayable: what a Display shows. */
package javax.microedition.lcdui;

public abstract class Displayable {
}
