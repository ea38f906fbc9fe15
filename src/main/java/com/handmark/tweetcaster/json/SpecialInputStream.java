/*
 * Wraps an InputStream with a 4096-byte read buffer that the parser pulls one byte at a time, plus
 * a char buffer where the parser gathers the text of the key or value being read.
 */
package com.handmark.tweetcaster.json;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.CharBuffer;

class SpecialInputStream {

	private final InputStream stream;
	private final byte[] readBuffer;
	private int currentBufferPosition;
	private int readedBufferSize;
	
	private final CharBuffer charsBuffer;
	private String charsBufferResult;
	

	public SpecialInputStream(InputStream inputStream) {
		stream = inputStream;
		readBuffer = new byte[4096];
		// Position and size both start at -1, so the first getNextByte sees them equal and fills
		// the buffer.
		currentBufferPosition = -1;
		readedBufferSize = -1;
		charsBuffer = CharBuffer.allocate(8192);
		charsBufferResult = "";
	}
	
	private final void fillBuffer() throws JsonException, IOException {
		// Loops again while read returns 0; a return of -1 means the input ran out mid-document.
		while(currentBufferPosition == readedBufferSize) {
			currentBufferPosition = 0;
			readedBufferSize = stream.read(readBuffer);
		}
		
		if(readedBufferSize == -1) {
			throw new JsonException("Unexpected end of stream");
		}
	}
	
	public byte getNextByte() throws JsonException, IOException {
		if(currentBufferPosition == readedBufferSize) {
			fillBuffer();
		}
		return readBuffer[currentBufferPosition++];
	}
	
	public String getBufferDataAsString() {
		return new String(readBuffer);
	}
	
	public void appendCharToCharsBuffer(char ch) {
		if(charsBuffer.remaining() == 0) {
			// When the 8192-char buffer is full, its text moves into charsBufferResult, which
			// getStringFromCharsBufferOrNull later joins back.
			charsBufferResult += getStringFromCharsBuffer();
		}
		charsBuffer.append(ch);
	}
	
	public String getStringFromCharsBuffer() {
		((Buffer)charsBuffer).flip();
		String res = charsBuffer.toString();
		((Buffer)charsBuffer).clear();
		return res;
	}
	
	public String getStringFromCharsBufferOrNull() {
		String result = charsBufferResult + getStringFromCharsBuffer();
		charsBufferResult = "";
		return result.equals("") ? null : result;
	}
}
