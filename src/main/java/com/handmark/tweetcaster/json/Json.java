/*
 * Maps JSON text onto Java objects by reflection in a single pass over the bytes, with no separate
 * token tree. read checks the first byte and hands off to readObject or readArray, which call each
 * other for nesting and use readQuotedString for quoted text. Unquoted values are gathered in the
 * stream's char buffer and turned into typed values by getComplitedObject when a ',' or closing
 * bracket ends them. The type of each nested value comes from the public field or jset_ method
 * that matches its key, found through a per-class cache shared by all callers.
 */
package com.handmark.tweetcaster.json;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public final class Json {
	
	private final static char START_OBJECT = '{';
	private final static char END_OBJECT = '}';
	
	private final static char START_ARRAY = '[';
	private final static char END_ARRAY = ']';
	private final static char END_ARRAY_ITEM = ',';
	
	private final static char START_OR_END_QUOTED_STRING = '"';
	private final static char END_FIELD_NAME = ':';
	private final static char END_FIELD_VALUE = ',';
	
	public final static Object read(String json, Class<?> objectClass) throws IOException, JsonException {
		// The text is encoded as UTF-8 bytes, and the parser then reads those bytes one at a
		// time.
		return read(new BufferedInputStream(new ByteArrayInputStream(json.getBytes("UTF-8")), 4096), objectClass);
	}
	
	public final static Object read(InputStream inputStream, Class<?> objectClass) throws IOException, JsonException {
		Object result;
		SpecialInputStream stream = new SpecialInputStream(inputStream);
		// The very first byte must be '{' or '['; leading whitespace is not skipped, so " {}" ends
		// in a JsonException.
		char firstChar = (char)stream.getNextByte();
		
		if(firstChar == START_OBJECT) {
			result = readObject(stream, objectClass);
		} else if(firstChar == START_ARRAY) {
			result = readArray(stream, objectClass);
		} else {
			throw new JsonException("Unexpected start of stream: " + stream.getBufferDataAsString());
		}
		
		return result;
	}
	
	/**
	 * Creates the target with its no-arg constructor, then consumes bytes up to the '}' that
	 * closes it, since the caller has already read the opening '{'. A key is recognised at ':' and
	 * looked up in the field map, and its value is stored when a ',' or '}' closes it. Keys with
	 * no matching member are parsed but dropped.
	 */
	private final static Object readObject(SpecialInputStream stream, Class<?> objectClass) throws IOException, JsonException {
		Object obj;
		
		try {
			obj = objectClass.newInstance();
		} catch (InstantiationException ex) {
			throw new JsonException("Can't create object " + objectClass);
		} catch (IllegalAccessException ex) {
			throw new JsonException("Can't create object " + objectClass);
		}
		
		char currentChar;
		AccessibleObject field = null;
		Object readedObject = null;
		
		HashMap<String, AccessibleObject> fields;
		// The cache is shared by all threads, so lookup and fill happen under its lock, and each
		// class is scanned only once.
		synchronized(fieldCache) {
			Class<?> objClass = obj.getClass();
			fields = fieldCache.get(objClass);
			if(fields == null) {
				fields = new HashMap<String, AccessibleObject>();
				
				// getFields and getMethods return only public members, inherited ones included.
				for(Field classField : objClass.getFields()) {
					classField.setAccessible(true);
					fields.put(classField.getName(), classField);
				}
				
				// methods named "jset_<name>" act as setters for the JSON field <name>
				for(Method method : objClass.getMethods()) {
					if(method.getName().startsWith("jset_")) {
						method.setAccessible(true);
						// Methods go in after fields, so a jset_ setter replaces a public field
						// with the same key; "jset_" is five chars, hence substring(5).
						fields.put(method.getName().substring(5), method);
					}
				}
				
				fieldCache.put(objClass, fields);
			}
		}
	
		do {
			currentChar = (char)stream.getNextByte();
			
			if(currentChar == START_OBJECT) {
				// With no key matched, getFieldClass gives Object, so the nested object is read
				// into a plain Object and its contents are discarded.
				readedObject = readObject(stream, getFieldClass(field));
			} else if(currentChar == START_ARRAY) {
				readedObject = readArray(stream, getFieldClass(field));
			} else if(currentChar == END_FIELD_VALUE) {
				// Closes the value: a quoted string already held in readedObject wins, otherwise
				// the buffered unquoted text is used, e.g. 42 in {"n":42,...} becomes Integer 42
				// for an int field.
				readedObject = getComplitedObject(readedObject, stream, getFieldClass(field));
				setFieldValue(obj, field, readedObject);
				field = null;
				readedObject = null;
			} else if(currentChar == END_OBJECT) {
				readedObject = getComplitedObject(readedObject, stream, getFieldClass(field));
				setFieldValue(obj, field, readedObject);
				break;
			} else if(currentChar == END_FIELD_NAME && field == null) {
				String fieldName = null;
				
				// Unquoted keys come from the char buffer, quoted ones arrive as the String
				// returned by readQuotedString.
				if(readedObject == null) {
					fieldName = stream.getStringFromCharsBufferOrNull();
				} else if(readedObject instanceof String) {
					fieldName = (String)readedObject;
				}
				
				if(fieldName == null) {
					throw new JsonException("Unexpected character in stream " + stream.getBufferDataAsString());
				}
				
				// An unknown key gives null here, which setFieldValue later treats as nothing to
				// set.
				field = fields.get(fieldName);
				readedObject = null;
			} else if(currentChar == START_OR_END_QUOTED_STRING) {
				readedObject = readQuotedString(stream);
			} else if(!isTechnicalChar(currentChar)){
				stream.appendCharToCharsBuffer(currentChar);
			}
		} while(true);
		
		return obj;
	}
	
	/**
	 * Picks the class a value should be built as: the field's declared type, its element type T
	 * for an ArrayList<T> field, or for a one-argument jset_ method its parameter type, again
	 * unwrapped to T when generic. A null member or a method with another arity gives Object,
	 * which leaves values as strings or plain lists.
	 */
	private final static Class<?> getFieldClass(AccessibleObject field) {
		Class<?> fieldClass;
		
		if(field == null) {
			fieldClass = Object.class;
		} else if(field instanceof Field) {
			fieldClass = ((Field)field).getType();
			
			if(ArrayList.class.equals(fieldClass)) {
				Type fieldType = ((Field)field).getGenericType();
				
				if(fieldType instanceof ParameterizedType) {
					fieldClass = (Class<?>)(((ParameterizedType)fieldType).getActualTypeArguments())[0];
				}
			}
		} else {
			Type[] types = ((Method)field).getGenericParameterTypes();
			
			if(types.length != 1) {
				fieldClass = Object.class;
			} else {
				Type type = types[0];
				
				if(type instanceof ParameterizedType) {
					fieldClass = (Class<?>)(((ParameterizedType)type).getActualTypeArguments())[0];
				} else {
					fieldClass = (Class<?>)type;
				}
			}
		}
		return fieldClass;
	}
	
	/**
	 * A null field (unknown key) or null value (JSON null or an empty value) leaves the target
	 * untouched, so the member keeps its default.
	 */
	private final static void setFieldValue(Object obj, AccessibleObject field, Object readedObject) throws JsonException {
		if(field != null && readedObject != null) {
			try {							
				if(field instanceof Field) {
					((Field)field).set(obj, readedObject);
				} else {
					((Method)field).invoke(obj, readedObject);
				}
			}  catch (IllegalAccessException ex) {
				// Access failures are only printed, and parsing goes on without this value.
				ex.printStackTrace();
			} catch (IllegalArgumentException ex) {
				String message = "Illegal field value";
				message += " objectClass = " + obj.getClass().getName();
				message += " fieldName = " + field;
				message += " valueClass = " + readedObject.getClass().getName();
				message += " value = " + readedObject;
				throw new JsonException(message);
			} catch (InvocationTargetException ex) {
				throw new JsonException("InvocationTargetException value=" + readedObject);
			}
		}
	}

	/**
	 * Reads items up to the ']' that closes this array and builds every element as fieldClass,
	 * which for a field comes from its ArrayList<T> type argument. Items that end as null are
	 * skipped, so [] gives an empty list and [null,1] a list of size 1.
	 */
	private final static ArrayList<Object> readArray(SpecialInputStream stream, Class<?> fieldClass) throws IOException, JsonException {
		ArrayList<Object> objArray = new ArrayList<Object>();
		char currentChar;
		Object readedObject = null;
		
		do {
			currentChar = (char)stream.getNextByte();
			
			if(currentChar == START_OBJECT) {
				readedObject = readObject(stream, fieldClass);
			} else if(currentChar == START_ARRAY) {
				readedObject = readArray(stream, fieldClass);
			} else if(currentChar == END_ARRAY_ITEM) {
				readedObject = getComplitedObject(readedObject, stream, fieldClass);
				if(readedObject != null) {
					objArray.add(readedObject);
				}
				readedObject = null;
			} else if(currentChar == END_ARRAY) {
				readedObject = getComplitedObject(readedObject, stream, fieldClass);
				
				if(readedObject != null) {
					objArray.add(readedObject);
				}
				
				break;
			} else if(currentChar == START_OR_END_QUOTED_STRING) {
				readedObject = readQuotedString(stream);
			} else if(!isTechnicalChar(currentChar)){
				stream.appendCharToCharsBuffer(currentChar);
			}
		} while(true);
		
		return objArray;
	}
	
	private final static boolean isTechnicalChar(char ch) {
		return ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n';
	}
	
	/**
	 * Turns a finished value into the member's type. Text "null", quoted or not, becomes null
	 * whatever the target; for Boolean, Integer, Long and Double targets, boxed or primitive, the
	 * text is parsed, and a number that fails to parse is logged and replaced by zero, e.g. "abc"
	 * for an int field gives 0. Any other target gets the string unchanged, and non-string values
	 * such as nested objects pass through.
	 */
	private final static Object getComplitedObject(Object readedObject, SpecialInputStream stream, Class<?> fieldClass) throws JsonException {
		Object obj;
		
		if(readedObject == null) {
			obj = stream.getStringFromCharsBufferOrNull();
		} else {
			obj = readedObject;
		}
		
		if(obj != null && obj instanceof String) {
			String value = (String)obj;
			if(value.equals("null")) {
				obj = null;
			} else if(fieldClass == Boolean.class || fieldClass == boolean.class) {
				// Boolean.parseBoolean gives true only for "true" in any letter case; every other
				// text becomes false.
				obj = Boolean.parseBoolean(value);
			} else if(fieldClass == Integer.class || fieldClass == int.class) {
				try {
					obj = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					obj = 0;
				}
			} else if(fieldClass == Long.class || fieldClass == long.class) {
				try {
					obj = Long.parseLong(value);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					obj = 0L;
				}
			} else if(fieldClass == Double.class || fieldClass == double.class) {
				try {
					obj = Double.parseDouble(value);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					obj = 0d;
				}
			}
		}
		
		return obj;
	}

	/**
	 * Called just after an opening quote; collects chars until the closing quote and returns them.
	 * An escaped quote is appended rather than ending the string; only n, r, t and u are
	 * translated, and any other escaped char is kept as itself.
	 */
	private final static String readQuotedString(SpecialInputStream stream) throws IOException, JsonException {
		char currentChar;
		
		do {
			// Masking with 0xFF keeps bytes above 0x7F in the range 0x80 to 0xFF, so lead bytes of
			// multi-byte UTF-8 sequences can be told apart.
			currentChar = (char)(stream.getNextByte() & 0xFF);
			
			if(currentChar >= 0xC0) {
				appendUtf8Char(stream, currentChar);
				continue;
			}
			
			if(currentChar == START_OR_END_QUOTED_STRING) {
				return stream.getStringFromCharsBuffer();
			} else if(currentChar == '\\') {
				currentChar = (char)stream.getNextByte();
				
				if(currentChar == 'u') {
					byte byte1 = stream.getNextByte();
					byte byte2 = stream.getNextByte();
					byte byte3 = stream.getNextByte();
					byte byte4 = stream.getNextByte();
					
					if(isByteNotUnicodePart(byte1) || isByteNotUnicodePart(byte2) ||
					   isByteNotUnicodePart(byte3) || isByteNotUnicodePart(byte4)) {
						throw new JsonException("Unexpected char in stream " + stream.getBufferDataAsString());
					} else {
						byte byte1432 = charToInt(byte1);
						byte byte1248 = charToInt(byte2);
						byte byte1024 = charToInt(byte3);
						byte byte16 = charToInt(byte4);
						int value = byte16 + (byte1024 << 4) + (byte1248 << 8) + (byte1432 << 12);
						currentChar = (char)value;
					}
				} else if(currentChar == 'n') {
					currentChar = '\n';
				} else if(currentChar == 'r') {
					currentChar = '\r';
				} else if(currentChar == 't') {
					currentChar = '\t';
				}
			}
			
			stream.appendCharToCharsBuffer(currentChar);
		} while(true);
	}
	
	/**
	 * Decodes one UTF-8 sequence from its lead byte: 0xC0 to 0xDF takes one continuation byte,
	 * 0xE0 to 0xEF two, 0xF0 and up three. The lead keeps its low 5, 4 or 3 bits (0x3F >> count)
	 * and each continuation adds its low 6 bits; for C3 A9, 0x03 << 6 | 0x29 = 0xE9.
	 * Character.toChars yields a surrogate pair for values above 0xFFFF.
	 */
	private final static void appendUtf8Char(SpecialInputStream stream, int lead) throws IOException, JsonException {
		int count = lead >= 0xF0 ? 3 : (lead >= 0xE0 ? 2 : 1);
		int value = lead & (0x3F >> count);
		for(int i = 0; i < count; i++) {
			value = (value << 6) | (stream.getNextByte() & 0x3F);
		}
		for(char c : Character.toChars(value)) {
			stream.appendCharToCharsBuffer(c);
		}
	}
	
	/**
	 * True for any byte that is not an ASCII hex digit 0-9, A-F or a-f.
	 */
	private final static boolean isByteNotUnicodePart(byte b) {
		return (b < 48 || (b > 57 && b < 65) || (b > 70 && b < 97) || b > 102); 
	}
	
	/**
	 * Converts an ASCII hex digit to 0-15: 'a'-'f' minus 87, 'A'-'F' minus 55, digits minus 48;
	 * callers check the digit first.
	 */
	private final static byte charToInt(byte b) {
		if(b > 96) {
			b -= 87;
		} else if(b > 64) {
			b -= 55;
		} else {
			b -= 48;
		}
		return b;
	}
	
	/**
	 * Per-class map from JSON key to the public field or jset_ method that receives it, guarded by
	 * synchronizing on the map itself.
	 */
	private static final HashMap<Class<?>, HashMap<String,AccessibleObject>> fieldCache = new HashMap<Class<?>, HashMap<String,AccessibleObject>>();
}
