/*
 * Multi-tap text entry: handleKey turns phone key codes into edits of a buffer capped at
 * maxLength. It returns 0 to keep editing, 1 when the text is empty on delete or confirm, and 2 to
 * accept non-empty text. Pressing the same key again replaces the last character instead of
 * appending, tracked through lastKey and pressCount.
 */
package app.gfx;

public class TextInput {
	private StringBuffer internalBuffer;
	private int maxLength;
	private int lastKey, mode;
	private int pressCount;
	private char lastChar;
	
	public TextInput(String text, int maxLength, int mode) {
		internalBuffer = new StringBuffer(text);
		this.maxLength = maxLength;
		this.mode = mode;		
		pressCount = 0;		
		lastChar = ' ';
	}	
	
	/**
	 * Returns a copy with the first character upper-cased; the buffer itself is unchanged.
	 */
	public String getCapitalized() {
		StringBuffer buffer = new StringBuffer(internalBuffer.toString());
		if(buffer.length() > 0) buffer.setCharAt(0, Character.toUpperCase(internalBuffer.charAt(0)));
		return buffer.toString();
	}
	
	// modes: 10 = letters, 11 = digits, 12 = letters and digits
	public int handleKey(int key) {
		int lastIndex = internalBuffer.length() - 1;		
		if (key == -7 || key == -8) {
			// delete the last character
			if (lastIndex < 0) {
				return 1;
			} else {
				internalBuffer.setLength(lastIndex);
				lastKey = key;
				pressCount = 0;
			}
		} else if (key == -4) {
			// close the current character so the next press appends
			if (lastIndex >= 0) {
				lastKey = key;
				pressCount = 0;
			}
		} else if (key == -5) {
			// Confirm key: returns 2 when there is text and 1 when it is empty.
			if (lastIndex >= 0) {
				return 2;
			} else {
				return 1;
			}
		} else {
			if(((mode == 10 && key >= '2' && key <= '9') || (mode == 12 && key >= '0' && key <= '9'))) {
				int charBase = 'A';
				int charAmount = 3;
				switch(key) {
					case '0':
						charBase = '0'; charAmount = 0; break;
					case '1':
						charBase = '1'; charAmount = 0; break;
					case '3':
						charBase = 'D'; break;
					case '4':
						charBase = 'G'; break;
					case '5':
						charBase = 'J'; break;
					case '6':
						charBase = 'M'; break;
					case '7':
						charBase = 'P'; charAmount = 4; break;
					case '8':
						charBase = 'T'; break;
					case '9':
						charBase = 'W'; charAmount = 4; break;
				}
				
				// A different key group restarts the count, so the first press of a new key gives
				// its first letter.
				if(lastChar != charBase) pressCount = 0;
				
				lastChar = (char)charBase;
				pressCount ++;
				
				// In mode 12, keys 0 and 1 append their digit at once and never cycle.
				if(mode == 12 && charAmount == 0) {
					if(!(internalBuffer.length() >= maxLength)) {
						internalBuffer.append((char)charBase);
						lastKey = key;
						pressCount = 0;
					}
				} else if (lastIndex >= 0 && lastKey == key) {
					// cycle through the letters of the key, then its digit in mode 12
					char toAppend = (char)(charBase + ((pressCount - 1) % charAmount));
					// Pressing key 2 four times in mode 12 gives A, B, C, then '2', with
					// pressCount reset; in mode 10 the fourth press wraps back to A. Replacing
					// does not grow the buffer, so cycling still works at maxLength.
					if (mode == 12 && (pressCount - 1) == charAmount) {
						toAppend = (char)key;
						pressCount = 0;
					}
					internalBuffer.setCharAt(lastIndex, toAppend);
				} else {
					// Appends the key's first letter and records the key so the next press of it
					// cycles. At maxLength the press is ignored and lastKey is left unchanged.
					if(!(internalBuffer.length() >= maxLength)) {
						internalBuffer.append((char)charBase);
						lastKey = key;
					}
				}
			} else if (mode == 11) {
				if (key >= '0' && key <= '9') {
					if (!(internalBuffer.length() >= maxLength)) {
						internalBuffer.append((char)key);
					}
				}
			}	
		}
		return 0;
	}
}
