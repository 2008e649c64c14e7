package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A simple memory usage graph.
 * 
 *
 */

public final class MemoryGraph extends JComponent {
	/**
	 * The index of the most recently inserted sample point
	 * -1 indicates no recorded sample points
	 */
	int sampleIndex = -1;
	/**
	 * Java Runtime instance.
	 */
	Runtime runtime = Runtime.getRuntime();
	/**
	 * Maximum memory available to the JVM (in KB).
	 */
	private long maxMemoryKb = runtime.maxMemory() / 1024;
	/**
	 * Total memory used (allocated -- free) within the JVM (in KB).
	 * A range of samples are constantly kept in this array.
	 * The current sample is at sampleIndex.
	 * This is the orange bar on the graph.
	 */
	long[] usedKb = new long[64];
	/**
	 * Total memory allocated to the JVM (in KB).
	 * Same as usedKb.
	 * This is the blue line on the graph.
	 */
	long[] allocatedKb = new long[64];
	/**
	 * The color for the JVM allocation line.
	 */
	private Color allocatedColor = Color.BLUE;
	
	/**
	 * The color for the used memory bars.
	 */
	private Color usedColor = Color.ORANGE.darker().darker();
	
	/**
	 * Create a new Memory Graph Pane.
	 */
	public MemoryGraph() {
		setPreferredSize(new Dimension(100, 100));
		setBackground(Color.WHITE);
	}
	
	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.clearRect(0, 0, getWidth(), getHeight());
		if (sampleIndex == -1) {
			return;
		}
		g.setFont(getFont());
		g.setColor(this.getForeground());
		g.drawString("Max:" + maxMemoryKb + "KB", 2, 10);
		g.drawString("Used:" + usedKb[sampleIndex] + "KB", 2, 20);
		g.drawString("Allocated:" + allocatedKb[sampleIndex] + "KB", 2, 30);
		int w = getWidth() / (usedKb.length - 1);
		int p = (int) (maxMemoryKb / getHeight() + 80);
		for (int i = 0; i <= sampleIndex; i++) {
			g.setColor(allocatedColor);
			g.drawLine(i * w, getHeight() - (int) allocatedKb[i] / p, i * w + w, getHeight() - (int) allocatedKb[i] / p);
			g.setColor(usedColor);
			g.fillRect(i * w, getHeight() - (int) usedKb[i] / p, w, getHeight());
		}
	}
}
