/*
 * Converts objects to and from JSON text by reflection. Writing recurses over lists, strings,
 * boxed scalars and other objects, the last written as their public fields, and write(Object)
 * decodes the bytes as Cp1251; read encodes text with the same charset and scans it one byte at a
 * time. readObject and readArray recurse into nested values and pick each target class from the
 * field or jset_ setter named by the key, while SpecialInputStream collects bare tokens until a
 * delimiter arrives. Scalars are converted to the target class only at that point.
 */
package com.handmark.json;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Map;

public final class Json {
	/**
	 * Maps each class to its member lookup by JSON key; it is filled lazily and never cleared.
	 */
	private static final HashMap<Class<?>, HashMap<String, AccessibleObject>> fieldCache = new HashMap<Class<?>, HashMap<String, AccessibleObject>>();

	private static final byte[] nullToken = "null".getBytes();
	private static final byte[] trueToken = "true".getBytes();
	private static final byte[] falseToken = "false".getBytes();

	/**
	 * Builds a map once per class holding every public field, including inherited and static ones
	 * since getFields returns them, plus each public method whose name starts with jset_, keyed by
	 * the rest of its name. All callers get the same map object and only read it.
	 */
	private static HashMap<String, AccessibleObject> getObjectFields(Object obj) {
		// Field lookups are cached per class; the cache is shared, so access
		// is synchronized.
		synchronized (Json.fieldCache) {
			Class<?> objClass = obj.getClass();
			HashMap<String, AccessibleObject> fieldMap = fieldCache
					.get(objClass);
			if (fieldMap == null) {
				fieldMap = new HashMap<String, AccessibleObject>();
				Field[] fields = objClass.getFields();
				for (Field field : fields) {
					field.setAccessible(true);
					fieldMap.put(field.getName(), field);
				}
				Method[] methods = objClass.getMethods();
				for (Method method : methods) {
					if (!method.getName().startsWith("jset_"))
						continue;
					method.setAccessible(true);
					// A setter such as jset_id is stored under "id". Because it is added after the
					// fields, it replaces a public field of the same name, so reading goes through
					// the setter while writing skips that key.
					fieldMap.put(method.getName().substring(5), method);
				}
				fieldCache.put(objClass, fieldMap);
			}
			return fieldMap;
		}
	}

	/**
	 * Returns the class to build for a key's value: Object for an unknown key, the element type
	 * for an ArrayList field, and the declared type for any other field. For a setter it is the
	 * first type argument of its single parameter when that parameter is generic, otherwise the
	 * parameter type itself.
	 */
	private static Class<?> getFieldClass(AccessibleObject field) {
		Class<?> fieldClass = Object.class;
		if (field == null)
			return fieldClass;

		if (field instanceof Field) {
			fieldClass = ((Field) field).getType();
			if (ArrayList.class.equals(fieldClass)) {
				Type type = ((Field) field).getGenericType();
				if (type instanceof ParameterizedType) {
					fieldClass = (Class<?>) ((ParameterizedType) type)
							.getActualTypeArguments()[0];
				}
			}
		} else {
			Type[] paramts = ((Method) field).getGenericParameterTypes();
			if (paramts.length != 1)
				return fieldClass;
			Type type = paramts[0];
			if (type instanceof ParameterizedType) {
				fieldClass = (Class<?>) ((ParameterizedType) type)
						.getActualTypeArguments()[0];
			} else {
				fieldClass = (Class<?>) type;
			}
		}
		return fieldClass;
	}

	/**
	 * Serializes to a String by writing into memory and decoding the bytes as Cp1251, the same
	 * charset read(String) encodes with.
	 */
	public static String write(Object obj) throws IOException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(8 * 1024);
		BufferedOutputStream os = new BufferedOutputStream(bos, 4 * 1024);
		write(obj, os);
		// Without this flush, bytes still held in the 4 KB buffer would be missing from bos.
		os.flush();
		return bos.toString("Cp1251");
	}

	public static void write(Object obj, BufferedOutputStream os)
			throws IOException {
		// Scratch space shared by the whole recursive write, used to copy names and strings
		// without allocating; longer text gets its own array.
		char[] tmp_buffer = new char[4 * 1024];
		writeObject(obj, os, tmp_buffer);
		return;
	}

	private static void writeObject(Object obj, BufferedOutputStream os,
			char[] tmp_buffer) throws IOException {
		if (obj == null) {
			os.write(nullToken);
		} else if (obj instanceof ArrayList) {
			writeArray((ArrayList<?>) obj, os, tmp_buffer);
		} else if (obj instanceof String) {
			writeQuotedString((String) obj, os, tmp_buffer);
		} else if (obj instanceof Boolean) {
			os.write(((Boolean) obj) ? trueToken : falseToken);
		} else if (obj instanceof Integer) {
			os.write(((Integer) obj).toString().getBytes());
		} else if (obj instanceof Long) {
			os.write(((Long) obj).toString().getBytes());
		} else if (obj instanceof Double || obj instanceof Float
				|| obj instanceof Short) {
			os.write(obj.toString().getBytes());
		} else if (obj instanceof Character) {
			writeQuotedString(obj.toString(), os, tmp_buffer);
		} else {
			// Any other object becomes {name:value,...}. Names are unquoted and written one byte
			// per char, in the hash order of the cached map.
			boolean first = true;
			os.write('{');
			HashMap<String, AccessibleObject> flds = getObjectFields(obj);
			for (Map.Entry<String, AccessibleObject> entry : flds.entrySet()) {
				String name = entry.getKey();
				AccessibleObject field = entry.getValue();

				if (!(field instanceof Field))
					continue;

				if (!first) {
					os.write(',');
				}
				try {
					int sz = name.length();
					char[] chars;
					if (tmp_buffer.length < sz) {
						chars = name.toCharArray();
					} else {
						chars = tmp_buffer;
						name.getChars(0, sz, chars, 0);
					}
					for (int j = 0; j < sz; j++) {
						os.write((byte) (chars[j]));
					}
					os.write(':');
					// Recursing here does not disturb the shared buffer, because the name has
					// already been written in full.
					writeObject(((Field) field).get(obj), os, tmp_buffer);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				first = false;
			}
			os.write('}');
		}
	}

	private static void writeArray(ArrayList<?> list, BufferedOutputStream os,
			char[] tmp_buffer) throws IOException {
		if (list == null) {
			os.write(nullToken);
		} else {
			os.write('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					os.write(',');
				writeObject(list.get(i), os, tmp_buffer);
			}
			os.write(']');
		}
	}

	private static void writeQuotedString(String value,
			BufferedOutputStream os, char[] tmp_buffer) throws IOException {
		if (value == null) {
			os.write(nullToken);
		} else {
			char ch;
			os.write('\"');
			int sz = value.length();
			char[] chars;
			if (tmp_buffer.length < sz) {
				chars = value.toCharArray();
			} else {
				chars = tmp_buffer;
				value.getChars(0, sz, chars, 0);
			}
			for (int i = 0; i < sz; i++) {
				ch = chars[i];
				if (ch == '\"') {
					os.write("\\\"".getBytes());
				} else if (ch == '\\') {
					os.write("\\\\".getBytes());
				} else if (ch > 255) {
					int digit3 = (ch >> 12) & 0x0f;
					int digit2 = (ch >> 8) & 0x0f;
					int digit1 = (ch >> 4) & 0x0f;
					int digit0 = (ch) & 0x0f;
					os.write('\\');
					os.write('u');
					final String shab = "0123456789abcdef";
					os.write(shab.charAt(digit3));
					os.write(shab.charAt(digit2));
					os.write(shab.charAt(digit1));
					os.write(shab.charAt(digit0));
				} else {
					os.write((byte) (ch & 0xff));
				}
			}
			os.write('\"');
		}
	}

	/**
	 * Encodes with Cp1251 to match write, so a char that code page cannot map is replaced before
	 * parsing begins.
	 */
	public static Object read(String source, Class<?> objectClass)
			throws IOException, JsonException {
		ByteArrayInputStream inputByteData = new ByteArrayInputStream(
				source.getBytes("Cp1251"));
		BufferedInputStream input = new BufferedInputStream(inputByteData,
				4 * 1024);
		return read(input, objectClass);
	}

	/**
	 * The very first byte must be '{' or '['; leading whitespace or a bare scalar throws
	 * JsonException. For an array, objectClass is the element class and an ArrayList is returned.
	 */
	public static Object read(InputStream input, Class<?> objectClass)
			throws IOException, JsonException {
		SpecialInputStream stream = new SpecialInputStream(input);
		Object result;
		char startChar = (char) stream.getNextByte();
		if (isStartObject(startChar)) {
			result = readObject(stream, objectClass);
		} else if (isStartArray(startChar)) {
			result = readArray(stream, objectClass);
		} else {
			throw new JsonException("Unexpected start of stream: "
					+ stream.getBufferDataAsString());
		}
		return result;
	}

	/**
	 * Parses the body after '{' into a new instance of objectClass, which needs an accessible
	 * no-argument constructor. The loop works as a small state machine: field holds the member
	 * chosen by the last key and readedObject holds the last quoted string or nested value, and
	 * both are cleared after each value is stored.
	 */
	private static Object readObject(SpecialInputStream stream,
			Class<?> objectClass) throws IOException, JsonException {
		Object obj;
		try {
			obj = objectClass.newInstance();
		} catch (InstantiationException e) {
			throw new JsonException("Can't create object " + objectClass);
		} catch (IllegalAccessException e) {
			throw new JsonException("Can't create object " + objectClass);
		}
		HashMap<String, AccessibleObject> fields = getObjectFields(obj);
		AccessibleObject field = null;
		Object readedObject = null;

		while (true) {
			char ch = (char) stream.getNextByte();
			if (isStartObject(ch)) {
				// An unknown key gives Object.class, so a nested object under it is parsed into a
				// bare Object and then dropped by setFieldValue.
				readedObject = readObject(stream, getFieldClass(field));
			} else if (isStartArray(ch)) {
				readedObject = readArray(stream, getFieldClass(field));
			} else if (isEndFieldValue(ch)) {
				readedObject = getComplitedObject(readedObject, stream,
						getFieldClass(field));
				setFieldValue(obj, field, readedObject);
				field = null;
				readedObject = null;
			} else if (isEndObject(ch)) {
				readedObject = getComplitedObject(readedObject, stream,
						getFieldClass(field));
				setFieldValue(obj, field, readedObject);
				break;
			} else if (isEndFieldName(ch) && field == null) {
				field = fields.get(getFieldName(readedObject, stream));
				readedObject = null;
			} else if (isStartOrEndQuotedString(ch)) {
				readedObject = readQuotedString(stream);
			} else if (!isTechnicalChar(ch)) {
				// Bare tokens such as 123, true or null build up in the stream's buffer until a
				// delimiter arrives; spaces, tabs and line breaks outside strings are dropped.
				stream.appendCharToBufferedString(ch);
			}
		}

		return obj;
	}

	/**
	 * Skips unknown keys and null values, which leaves the member at its default. A value of the
	 * wrong type raises JsonException, while an access failure is only printed.
	 */
	private static void setFieldValue(Object obj, AccessibleObject field,
			Object item) throws JsonException {
		if (field == null || item == null)
			return;
		try {
			if (field instanceof Field) {
				((Field) field).set(obj, item);
			} else {
				((Method) field).invoke(obj, item);
			}
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (IllegalArgumentException e) {
			String message = "Illegal field value";
			message += " objectClass = " + obj.getClass().getName();
			message += " fieldName = " + field;
			message += " valueClass = " + item.getClass().getName();
			message += " value = " + item;
			throw new JsonException(message);
		} catch (InvocationTargetException e) {
			throw new JsonException("InvocationTargetException value=" + item);
		}
	}

	/**
	 * Runs the same loop as readObject, with commas between items and every item built or
	 * converted as objectClass.
	 */
	private static ArrayList<Object> readArray(SpecialInputStream stream,
			Class<?> objectClass) throws IOException, JsonException {
		Object readedObject = null;
		Object item;
		ArrayList<Object> array = new ArrayList<Object>();
		while (true) {
			char ch = (char) stream.getNextByte();
			if (isStartObject(ch)) {
				readedObject = readObject(stream, objectClass);
			} else if (isStartArray(ch)) {
				readedObject = readArray(stream, objectClass);
			} else if (isEndArrayItem(ch)) {
				item = getComplitedObject(readedObject, stream, objectClass);
				// Items that convert to null, such as a JSON null, are left out, so [1,null,2]
				// read as Integer yields two items.
				if (item != null)
					array.add(item);
				readedObject = null;
			} else if (isEndArray(ch)) {
				item = getComplitedObject(readedObject, stream, objectClass);
				if (item != null)
					array.add(item);
				break;
			} else if (isStartOrEndQuotedString(ch)) {
				readedObject = readQuotedString(stream);
			} else if (!isTechnicalChar(ch)) {
				stream.appendCharToBufferedString(ch);
			}
		}
		return array;
	}

	private static boolean isStartObject(char ch) {
		return ch == '{';
	}

	private static boolean isStartArray(char ch) {
		return ch == '[';
	}

	private static boolean isStartOrEndQuotedString(char ch) {
		return ch == '\"';
	}

	private static boolean isTechnicalChar(char ch) {
		return (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n');
	}

	private static boolean isEndFieldName(char ch) {
		return ch == ':';
	}

	private static boolean isEndArray(char ch) {
		return ch == ']';
	}

	private static boolean isEndArrayItem(char ch) {
		return ch == ',';
	}

	private static boolean isEndFieldValue(char ch) {
		return ch == ',';
	}

	private static boolean isEndObject(char ch) {
		return ch == '}';
	}

	/**
	 * Uses the quoted string just read, otherwise the buffered bare token, and throws when neither
	 * exists.
	 */
	private static String getFieldName(Object readedObject,
			SpecialInputStream stream) throws JsonException {
		String result;
		if (readedObject == null) {
			result = stream.getBufferedStringOrNull();
		} else {
			result = (String) readedObject;
		}
		if (result == null) {
			throw new JsonException("Unexpected character in stream "
					+ stream.getBufferDataAsString());
		}
		return result;
	}

	/**
	 * Prefers the parsed value over the buffered bare token; only strings are converted, so nested
	 * objects and lists pass through unchanged.
	 */
	private static Object getComplitedObject(Object readedObject,
			SpecialInputStream stream, Class<?> objectClass)
			throws JsonException {
		Object result;
		if (readedObject == null) {
			result = stream.getBufferedStringOrNull();
		} else {
			result = readedObject;
		}
		if (result != null && result instanceof String) {
			result = convertValueToFieldClass((String) result, objectClass);
		}
		return result;
	}

	/**
	 * Maps text to the target class: "null" becomes null, Boolean goes through parseBoolean so
	 * anything but true is false, and Integer and Long are parsed with 0 on bad input. Every other
	 * class keeps the string. Quoted text is converted too, so a quoted "42" fills an int field
	 * with 42.
	 */
	private static Object convertValueToFieldClass(String s, Class<?> fieldClass) {
		Object converted = s;
		if (s.equals("null")) {
			s = null;
			converted = s;
		} else if (fieldClass == Boolean.class || fieldClass == boolean.class) {
			converted = Boolean.parseBoolean(s);
		} else if (fieldClass == Integer.class || fieldClass == int.class) {
			try {
				converted = Integer.parseInt(s);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				converted = 0;
			}
		} else if (fieldClass == Long.class || fieldClass == long.class) {
			try {
				converted = Long.parseLong(s);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				converted = 0L;
			}
		}
		return converted;
	}

	private static String readQuotedString(SpecialInputStream stream)
			throws IOException, JsonException {
		char ch;
		while (true) {
			ch = (char) (stream.getNextByte() & 0xff);
			if (isStartOrEndQuotedString(ch)) {
				break;
			} else if (ch == '\\') {
				ch = (char) stream.getNextByte();
				if (ch == 'u') {
					ch = getCharFromUnicode(stream);
				} else if (ch == 'n') {
					ch = '\n';
				} else if (ch == 'r') {
					ch = '\r';
				} else if (ch == 't') {
					ch = '\t';
				}
			}
			stream.appendCharToBufferedString(ch);
		}
		return stream.getBufferedString();
	}

	/**
	 * Reads exactly four hex digits and builds the char from them, high nibble first; for example
	 * 00e9 gives 0, 0, 14, 9 and char 233.
	 */
	private static char getCharFromUnicode(SpecialInputStream stream)
			throws JsonException, IOException {
		byte digit1 = stream.getNextByte();
		byte digit2 = stream.getNextByte();
		byte digit3 = stream.getNextByte();
		byte digit4 = stream.getNextByte();
		if (isByteNotUnicodePart(digit1) || isByteNotUnicodePart(digit2)
				|| isByteNotUnicodePart(digit3) || isByteNotUnicodePart(digit4)) {
			throw new JsonException("Unexpected char in stream "
					+ stream.getBufferDataAsString());
		}
		byte value1 = charToInt(digit1);
		byte value2 = charToInt(digit2);
		byte value3 = charToInt(digit3);
		byte value4 = charToInt(digit4);
		char ch = (char) ((value1 << 12) + (value2 << 8) + (value3 << 4) + value4);
		return ch;
	}

	/**
	 * Accepts only the ASCII codes of 0-9 (48-57), A-F (65-70) and a-f (97-102).
	 */
	private static boolean isByteNotUnicodePart(byte b) {
		return (b < 48 || (b > 57 && b < 65) || (b > 70 && b < 97) || (b > 102));
	}

	/**
	 * Turns an already checked hex digit into its value: 'a' (97) minus 87 and 'A' (65) minus 55
	 * both give 10, and '7' (55) minus 48 gives 7.
	 */
	private static byte charToInt(byte a) {
		byte a2 = a;
		if (a > 96) {
			a2 -= 87;
		} else if (a > 64) {
			a2 -= 55;
		} else {
			a2 -= 48;
		}
		return a2;
	}
}
