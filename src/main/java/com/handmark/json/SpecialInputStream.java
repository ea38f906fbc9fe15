/*
 * Reads a source stream through a 4096-byte buffer one byte at a time, refilling the buffer when
 * it is used up and throwing JsonException once the source is exhausted. A separate character
 * buffer collects text and is emptied each time its contents are taken.
 */
package com.handmark.json;

import java.io.IOException;
import java.io.InputStream;

class SpecialInputStream
{
	public SpecialInputStream(InputStream source)
	{
		m_stream=source;
		m_buffer=new byte[4096];
		// Size and position both start at -1, so the first getNextByte sees them equal and fills
		// the buffer.
		m_bufferSize=-1;
		m_bufferPos=-1;
	}

	private void fillBuffer() throws JsonException, IOException
	{
		while (m_bufferPos==m_bufferSize)
		{
			m_bufferPos=0;
			m_bufferSize=m_stream.read(m_buffer);
		}
		if (m_bufferSize==-1)
		{
			throw new JsonException("Unexpected end of stream");
		}
	}

	public byte getNextByte() throws JsonException, IOException
	{
		if (m_bufferPos == m_bufferSize)
		{
			fillBuffer();
		}
		return m_buffer[m_bufferPos++];
	}

    private final byte[] m_buffer;
    private int m_bufferSize;
    private int m_bufferPos;
    private final InputStream m_stream;
    private StringBuffer stringBuffer=new StringBuffer(8192);

    public String getBufferDataAsString(){return new String(m_buffer);}
	public void appendCharToBufferedString(char ch){stringBuffer.append(ch);}
	public String getBufferedString(){String str=stringBuffer.toString(); stringBuffer=new StringBuffer(8192);return str;}
	public String getBufferedStringOrNull(){String str=getBufferedString(); if (str.equals("")) {str=null;} return str;}
}
