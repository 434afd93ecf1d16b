/*
 * Single no-argument callback that an implementer receives when the colophon closes.
 */
package nl.galreno.seksoa.ui.listeners;

public interface ColophonActionListener {

    public void onColophonClose();
}
