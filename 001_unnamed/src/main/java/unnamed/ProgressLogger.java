package unnamed;

import com.vallabex.game.VallaBexServer;

public final class ProgressLogger extends LogSink
{ 
		private String label;
		private int lastReported;

		public ProgressLogger()
		{
			label = "";
			lastReported = 0;
		}

		@Override
		public final void printLine(String line)
		{
			VallaBexServer.logger.info(line);
		}

		// Logs only every fifth value, and never the same value twice in a row
		@Override
		public final void printProgress(int i)
		{
			// With label "Gen", the inputs 5, 5, 6, 10 log only "Gen: 5" and "Gen: 10".
			if(lastReported != i && i % 5 == 0)
			{
				lastReported = i;
				VallaBexServer.logger.info(label + ": " + i);
			}
		}

		@Override
		public final void setStage(String text)
		{
			// Does not log. It only sets the label that prefixes later number lines.
			label = text;
		}
}
