/*
 * Stand-in: the Lucene 3.6 Analyzer that the project calls, written for this project. It hands
 * the text to the IK segmenter core (org.wltea.analyzer.core.IKSegmenter) of the ikanalyzer jar,
 * whose own Lucene 4 analyzer of this name it shadows.
 */
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.wltea.analyzer.core.IKSegmenter;
import org.wltea.analyzer.core.Lexeme;

public final class IKAnalyzer extends ReusableAnalyzerBase {

	private final boolean useSmart;

	public IKAnalyzer() {
		this(false);
	}

	public IKAnalyzer(boolean useSmart) {
		this.useSmart = useSmart;
	}

	@Override
	protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
		return new TokenStreamComponents(new IKTokenizer(reader, useSmart));
	}

	/** One token per lexeme that the segmenter gives. */
	static final class IKTokenizer extends Tokenizer {
		private final IKSegmenter segmenter;
		private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
		private final OffsetAttribute offset = addAttribute(OffsetAttribute.class);
		private int end;

		IKTokenizer(Reader in, boolean useSmart) {
			super(in);
			segmenter = new IKSegmenter(in, useSmart);
		}

		@Override
		public boolean incrementToken() throws IOException {
			clearAttributes();
			Lexeme lexeme = segmenter.next();
			if (lexeme == null) {
				return false;
			}
			term.append(lexeme.getLexemeText());
			offset.setOffset(correctOffset(lexeme.getBeginPosition()), correctOffset(lexeme.getEndPosition()));
			end = lexeme.getEndPosition();
			return true;
		}

		@Override
		public void reset(Reader in) throws IOException {
			super.reset(in);
			segmenter.reset(in);
			end = 0;
		}

		@Override
		public void end() {
			int finalOffset = correctOffset(end);
			offset.setOffset(finalOffset, finalOffset);
		}
	}
}
