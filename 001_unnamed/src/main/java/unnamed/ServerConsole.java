package unnamed;

import com.vallabex.game.VallaBexServer;
import com.vallabex.game.net.NetworkHandler;
import com.vallabex.game.net.ServerHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * Server console. Provides feedback
 * about the server (log data),
 * Players and resources in use,
 * and even allows interaction with the server
 * (like executing commands from the console)
 * 
 *
 */

public final class ServerConsole extends JFrame implements ActionListener, WindowListener {
	
	/**
	 * Source object for posted log events
	 */
	Object logSource;
	
	private JPanel contentPanel;
	
	/**
	 * Server (referenced for accessing
	 * current players, performing
	 * administrative actions).
	 */
	VallaBexServer server;
	
	/**
	 * JList object for viewing and interacting
	 * with players
	 */
	private JList playerList = new JList();
	
	/**
	 * Text log area for displaying
	 * log messages
	 */
	private JTextArea logArea = new JTextArea();
	
	/**
	 * Resource (memory) usage graph
	 */
	private MemoryGraph memoryGraph = new MemoryGraph();
	
	/**
	 * Text command input field
	 */
	private JTextField commandField;
	
	/**
	 * List which is displayed in the
	 * player list.
	 * It is only rebuilt when the connected
	 * players no longer match its entries.
	 */
	private ArrayList playerEntries = new ArrayList();
	
	/**
	 * Create an instance of the server console.
	 */
	public ServerConsole(VallaBexServer server) {
		this.logSource = this;
		enableEvents(2000L);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
		this.server = server;
		ConsoleLogHandler clh = new ConsoleLogHandler(this);
		clh.setFormatter(new LogFormatter());
		VallaBexServer.logger.addHandler(clh);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 688, 480);
		
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPanel);
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setDividerLocation(200);
		splitPane.setResizeWeight(0);
		contentPanel.add(splitPane, BorderLayout.CENTER);
		
		JSplitPane leftSplitPane = new JSplitPane();
		leftSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setLeftComponent(leftSplitPane);
		
		JScrollPane playerScrollPane = new JScrollPane();
		leftSplitPane.setRightComponent(playerScrollPane);
		leftSplitPane.setDividerLocation(150);
		leftSplitPane.setResizeWeight(0);
		playerScrollPane.setViewportView(playerList);
		
		leftSplitPane.setLeftComponent(memoryGraph);
		
		JPanel rightSplitPanel = new JPanel();
		splitPane.setRightComponent(rightSplitPanel);
		rightSplitPanel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane logScrollPane = new JScrollPane();
		rightSplitPanel.add(logScrollPane, BorderLayout.CENTER);
		logScrollPane.setViewportView(logArea);
		
		commandField = new JTextField();
		rightSplitPanel.add(commandField, BorderLayout.SOUTH);
		commandField.setColumns(10);
		
		commandField.addActionListener(this);
		this.addWindowListener(this);
		
		logArea.setEditable(false);
		logArea.setFont(logArea.getFont().deriveFont(12f));
		((DefaultCaret) logArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	}
	
	
	/**
	 * Tell the server console to update information:
	 * a new memory sample is recorded and the
	 * player list is rebuilt if the connected players changed.
	 */
	public final void refresh() {
		MemoryGraph graph = memoryGraph;
		// when the sample buffer is full, shift out the oldest sample
		if (graph.sampleIndex >= graph.usedKb.length - 1) {
			for (int i = 0; i < graph.usedKb.length - 1; i++) {
				graph.usedKb[i] = graph.usedKb[i + 1];
				graph.allocatedKb[i] = graph.allocatedKb[i + 1];
			}
		} else {
			graph.sampleIndex++;
		}
		graph.usedKb[graph.sampleIndex] = (graph.runtime.totalMemory() - graph.runtime.freeMemory()) / 1024;
		graph.allocatedKb[graph.sampleIndex] = Runtime.getRuntime().totalMemory() / 1024;
		graph.revalidate();
		graph.repaint();
		// rebuild the player list only when it no longer matches
		if (playerEntries.size() != VallaBexServer.getPlayers().size()) {
			this.refreshPlayerList();
			return;
		}
		for (Iterator it = VallaBexServer.getPlayers().iterator(); it.hasNext();) {
			NetworkHandler p = (NetworkHandler) it.next();
			if (!playerEntries.contains(((ServerHandler) p).getPlayerName() + ": " + p.socket.getInetAddress())) {
				this.refreshPlayerList();
			}
		}
	}
	
	/**
	 * Refresh the player list against
	 * connected players
	 */
	private void refreshPlayerList() {
		playerEntries.clear();
		for (Iterator it = VallaBexServer.getPlayers().iterator(); it.hasNext();) {
			NetworkHandler p = (NetworkHandler) it.next();
			playerEntries.add(((ServerHandler) p).getPlayerName() + ": " + p.socket.getInetAddress());
		}
		playerList.setListData(playerEntries.toArray());
	}
	
	/**
	 * Notified when this frame is shown on the screen.
	 * does nothing.
	 * 
	 */
	public final void windowOpened(WindowEvent e) {}
	
	/**
	 * Called when this frame is about to be closed.
	 * start the shutdown thread
	 * 
	 */
	public final void windowClosing(WindowEvent e) {
		new ShutdownThread(this).start();
	}
	
	/**
	 * Called when this frame has been disposed.
	 * does nothing.
	 * 
	 */
	public final void windowClosed(WindowEvent e) {}
	
	/**
	 * Called when this frame is iconified.
	 * does nothing.
	 * 
	 */
	public final void windowIconified(WindowEvent e) {}
	
	/**
	 * Called when this frame is deiconified.
	 * does nothing.
	 * 
	 */
	public final void windowDeiconified(WindowEvent e) {}
	
	/**
	 * Called when this frame becomes active.
	 * does nothing.
	 * 
	 */
	public final void windowActivated(WindowEvent e) {}
	
	/**
	 * Called when this frame becomes inactive.
	 * does nothing.
	 * 
	 */
	public final void windowDeactivated(WindowEvent e) {}
	
	/**
	 * Process events on this frame.
	 * Overridden so that we can listen
	 * for LogEvents
	 * 
	 */
	@Override
	protected final void processEvent(AWTEvent e) {
		if (e instanceof LogEvent) {
			// Append the text to the log area
			LogEvent l = (LogEvent) e;
			logArea.append(l.message);
			logArea.revalidate();
			logArea.repaint();
			return;
		}
		super.processEvent(e);
	}
	
	/**
	 * Handle command events.
	 * This method is called when the command
	 * input field is activated (text submitted via the
	 * return key).
	 * The command from the text field is taken and executed
	 * via the server's handleCommand method.
	 * 
	 */
	public final void actionPerformed(ActionEvent e) {
		String cmd = commandField.getText().trim();
		new CommandThread(this, cmd).start();
		commandField.setText("");
	}
}
