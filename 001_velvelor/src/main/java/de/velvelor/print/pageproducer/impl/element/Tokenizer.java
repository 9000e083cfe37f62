/*
 * Splits a string into alternating runs of spaces and non-space characters. It remembers where the
 * last returned run started, so a caller can take that run back.
 */
package de.velvelor.print.pageproducer.impl.element;

class Tokenizer
{
	// instance members
	private int lastPos = 0;
	private int pos = 0;
	private final String s;

	// constructors
	Tokenizer(String s)
	{
		assert s != null;

		this.s = s;
	}

	// getter + setter
	String getLastProcessedString()
	{
		return this.s.substring(0, lastPos);
	}

	String getLastRemainingString()
	{
		return this.s.substring(lastPos, s.length());
	}

	String getProcessedString()
	{
		return this.s.substring(0, pos);
	}

	String getRemainingString()
	{
		return this.s.substring(pos, s.length());
	}

	// methods
	boolean hasMore()
	{
		return (pos < s.length());
	}

	/** Returns the next run of either spaces or non-space characters. */
	String next()
	{
		// Callers must check hasMore first, because charAt throws at the end of the string.
		// Example: "ab  cd" yields "ab", then "  " with lastPos 2, then "cd".
		StringBuilder sb = new StringBuilder();
		char c = s.charAt(pos);
		// The start of this run is where getLastProcessedString and getLastRemainingString split
		// the string.
		lastPos = pos;

		if (s.charAt(pos) == ' ')
		{
			while ((pos < s.length()) && (c = s.charAt(pos)) == ' ')
			{
				sb.append(c);
				pos++;
			}
		}
		else
		{
			while ((pos < s.length()) && (c = s.charAt(pos)) != ' ')
			{
				sb.append(c);
				pos++;
			}
		}

		return sb.toString();
	}
}
