/*
 * BXM 프레임워크 대역(stand-in): 실제 프레임워크가 아니며, bxm.dft 모듈이 호출하는 멤버만 제공한다.
 */
package bxm.omm.root;

import bxm.omm.annotation.OmmField;
import bxm.request.support.IOmmFieldType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OMM 클래스의 필드 레이아웃(@OmmField, 선언 순서)을 읽어 (@OmmField 필드를 선언한 가장 아래 클래스의 것), 필드 값 접근과
 * 고정길이(FLD) 전문 쓰기/읽기, 길이 예측을 한다.
 */
public final class OmmLayout {

	private static final Map<Class<?>, OmmLayout> layouts = new ConcurrentHashMap<Class<?>, OmmLayout>();

	private final List<Field> ommFields = new ArrayList<Field>();
	private final Map<String, Field> allFields = new HashMap<String, Field>();
	/** 건수 필드 이름 -> 그 건수를 쓰는 List 필드 */
	private final Map<String, Field> countedLists = new HashMap<String, Field>();

	public static OmmLayout of(Class<?> type) {
		OmmLayout layout = layouts.get(type);
		if (layout == null) {
			layout = new OmmLayout(type);
			layouts.put(type, layout);
		}
		return layout;
	}

	private OmmLayout(Class<?> type) {
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			boolean ownLayout = false;
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				allFields.put(field.getName(), field);
				OmmField omm = field.getAnnotation(OmmField.class);
				if (omm != null) {
					if (!ownLayout) {
						// @OmmField 필드를 선언한 하위 클래스는 자신의 레이아웃을 가진다.
						ownLayout = true;
						ommFields.clear();
						countedLists.clear();
					}
					ommFields.add(field);
					if (omm.countField().length() > 0) {
						countedLists.put(omm.countField(), field);
					}
				}
			}
		}
	}

	public List<String> getFieldNames() {
		List<String> names = new ArrayList<String>();
		for (Field field : ommFields) {
			names.add(field.getName());
		}
		return names;
	}

	public Map<String, Object> getFieldValues(Object obj) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (Field field : ommFields) {
			values.put(field.getName(), read(field, obj));
		}
		return values;
	}

	public Map<String, IOmmFieldType> getFieldDescriptors() {
		Map<String, IOmmFieldType> descriptors = new LinkedHashMap<String, IOmmFieldType>();
		for (final Field field : ommFields) {
			final Class<?> type = List.class.isAssignableFrom(field.getType()) ? elementType(field) : field.getType();
			descriptors.put(field.getName(), new IOmmFieldType() {
				public String getName() {
					return field.getName();
				}

				public String getComponentType() {
					return type.getName();
				}

				@Override
				public String toString() {
					return field.getName() + ":" + type.getName();
				}
			});
		}
		return descriptors;
	}

	public Object get(Object obj, String name) {
		return read(field(name), obj);
	}

	/**
	 * 필드 값을 설정한다. 숫자 필드에 문자열이 오면 숫자로 바꾼다.
	 */
	public void set(Object obj, String name, Object value) {
		Field field = field(name);
		Class<?> type = field.getType();
		if (value instanceof String && type != String.class) {
			String text = ((String) value).trim();
			value = text.length() == 0 ? null : Long.valueOf(text);
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == int.class || type == Integer.class) {
				value = number.intValue();
			} else if (type == long.class || type == Long.class) {
				value = number.longValue();
			} else if (type == String.class) {
				value = number.toString();
			}
		}
		if (value == null && type.isPrimitive()) {
			value = type == long.class ? (Object) Long.valueOf(0) : (Object) Integer.valueOf(0);
		}
		try {
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public long length(Object obj) {
		long length = 0;
		for (Field field : ommFields) {
			int fieldLength = field.getAnnotation(OmmField.class).length();
			Object value = read(field, obj);
			if (value instanceof List) {
				for (Object element : (List<?>) value) {
					length += isOmm(elementType(field)) ? of(element.getClass()).length(element) : fieldLength;
				}
			} else if (isOmm(field.getType())) {
				length += of(field.getType()).length(value == null ? newInstance(field.getType()) : value);
			} else {
				length += fieldLength;
			}
		}
		return length;
	}

	public void write(Object obj, OutputStream out, String encoding) throws IOException {
		for (Field field : ommFields) {
			int length = field.getAnnotation(OmmField.class).length();
			Field countedList = countedLists.get(field.getName());
			Object value = countedList == null ? read(field, obj) : sizeOf(read(countedList, obj));
			if (List.class.isAssignableFrom(field.getType())) {
				if (value != null) {
					for (Object element : (List<?>) value) {
						writeValue(element, elementType(field), length, out, encoding);
					}
				}
			} else {
				writeValue(value, field.getType(), length, out, encoding);
			}
		}
	}

	public <T> T read(Class<T> type, InputStream in, String encoding) throws IOException {
		T obj = newInstance(type);
		for (Field field : ommFields) {
			OmmField omm = field.getAnnotation(OmmField.class);
			if (List.class.isAssignableFrom(field.getType())) {
				int count = ((Number) read(field(omm.countField()), obj)).intValue();
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < count; i++) {
					list.add(readValue(elementType(field), omm.length(), in, encoding));
				}
				set(obj, field.getName(), list);
			} else {
				set(obj, field.getName(), readValue(field.getType(), omm.length(), in, encoding));
			}
		}
		return obj;
	}

	private void writeValue(Object value, Class<?> type, int length, OutputStream out, String encoding) throws IOException {
		if (isOmm(type)) {
			Object omm = value == null ? newInstance(type) : value;
			of(omm.getClass()).write(omm, out, encoding);
		} else if (type == String.class) {
			out.write(fit(value == null ? "" : (String) value, length, encoding));
		} else {
			String digits = String.format("%0" + length + "d", value == null ? 0L : ((Number) value).longValue());
			if (digits.length() > length) {
				throw new IllegalArgumentException("number [" + digits + "] is longer than " + length + " digits.");
			}
			out.write(digits.getBytes(encoding));
		}
	}

	private Object readValue(Class<?> type, int length, InputStream in, String encoding) throws IOException {
		if (isOmm(type)) {
			return of(type).read(type, in, encoding);
		}
		byte[] bytes = new byte[length];
		int offset = 0;
		while (offset < length) {
			int read = in.read(bytes, offset, length - offset);
			if (read < 0) {
				throw new IOException("fixed length data is shorter than its layout. " + offset + "/" + length + " bytes of a field.");
			}
			offset += read;
		}
		String text = new String(bytes, encoding);
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == ' ') {
			end--;
		}
		return text.substring(0, end);
	}

	/** 문자 경계를 지키며 length 바이트로 자르고 공백으로 채운다. */
	private static byte[] fit(String value, int length, String encoding) throws UnsupportedEncodingException {
		byte[] bytes = value.getBytes(encoding);
		while (bytes.length > length) {
			value = value.substring(0, value.length() - 1);
			bytes = value.getBytes(encoding);
		}
		byte[] fitted = Arrays.copyOf(bytes, length);
		Arrays.fill(fitted, bytes.length, length, (byte) ' ');
		return fitted;
	}

	private Field field(String name) {
		Field field = allFields.get(name);
		if (field == null) {
			throw new IllegalArgumentException("field [" + name + "] is not in " + ommFields);
		}
		return field;
	}

	private static Object read(Field field, Object obj) {
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static int sizeOf(Object list) {
		return list == null ? 0 : ((List<?>) list).size();
	}

	private static boolean isOmm(Class<?> type) {
		return IOmmObject.class.isAssignableFrom(type);
	}

	private static Class<?> elementType(Field field) {
		return (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			return type.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("OMM class " + type.getName() + " can not be created.", e);
		}
	}
}
