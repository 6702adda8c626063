package icp.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * JSON转换工具类
 */
@Deprecated
public class JsonUtils {
	private static ObjectMapper mapper = null;

	/**
	 * 获取无缩进的对象转换器
	 * @return
	 */
	protected static ObjectMapper getObjectMapper() {
		if (mapper == null) {
			mapper = getObjectMapper(false);
		}
		return mapper;
	}

	/**
	 * 获取是否带有缩进的对像转换器
	 * @param ident
	 * @return
	 */
	protected static ObjectMapper getObjectMapper(boolean ident){
		ObjectMapper omapper = new ObjectMapper();

		omapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		omapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		omapper.configure(SerializationFeature.INDENT_OUTPUT, ident);
		return omapper;
	}
	
	/**
	 * 对象转成JSON字串
	 * @param object
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static String serialize(Object object) throws JsonGenerationException, JsonMappingException, IOException {
		if (object == null){
			return "";
		}
		
		Writer write = new StringWriter();
		getObjectMapper().writeValue(write, object);
		return write.toString();
	}
	
	/**
	 * 支持缩进的输出对象转成JSON字串
	 * @param object
	 * @param identOutput
	 * @return
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static String serialize(Object object, boolean identOutput) throws JsonGenerationException, JsonMappingException, IOException {
		if (object == null){
			return "";
		}
		
		Writer write = new StringWriter();
		getObjectMapper(identOutput).writeValue(write, object);
		return write.toString();
	}
	
	/**
	 * 将JSON字串转成具体实际的类型
	 * @param json
	 * @param clazz
	 * @return
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static <T> T deserialize(String json, Class<T> clazz) throws JsonParseException, JsonMappingException, IOException {
		if (Utils.isEmpty(json)) {
			return null;
		}
		
		if ("null".equals(json)) {
			return null;
		}

		return (T) getObjectMapper().readValue(json, TypeFactory.rawClass(clazz));
	}

	/**
	 * 将复杂JSON字串转换成具体实际类型, 支持泛型的反序列化.
	 * <code>
	 * objectMapper.readValue( str4Json, new TypeReference<T>(){}  ); or
	 * objectMapper.readValue( str4Json, new TypeReference<Map<String, T1>>(){}  );
	 * </code>
	 * @param json
	 * @param typeRef
	 * @return
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static <T> T deserialize(String json, TypeReference<T> typeRef) throws JsonParseException, JsonMappingException, IOException {
		if (Utils.isEmpty(json)) {
			return null;
		}
		
		if ("null".equals(json)) {
			return null;
		}

		return getObjectMapper().readValue(json, typeRef);
	}
	
	
}
