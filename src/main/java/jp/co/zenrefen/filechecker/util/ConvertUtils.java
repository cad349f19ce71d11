/*
 * Static helpers that turn bytes, strings, numbers and dates into one another, mostly returning
 * null for null, empty or unparsable input instead of throwing.
 */
package jp.co.zenrefen.filechecker.util;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.GenericValidator;

public class ConvertUtils
{
	public static int getUnsignedByteValue(byte value)
	{
		// Masking with 0xFF maps the signed byte to 0..255, e.g. -1 becomes 255.
		return value & 0xFF;
	}
	
	public static String byteToString(byte[] buffer, int offset, int length)
	{
		String result = "";
		byte[] tmpBuffer = new byte[length];
		// Copies bytes until the first zero; later slots stay zero, and trim then drops them with
		// any surrounding spaces, so {'A','B',0,'C'} gives "AB". Bytes are decoded with the
		// platform default charset.
		for (int i = 0; i < tmpBuffer.length; i++)
		{
			byte chara = buffer[offset + i];
			if (chara == 0)
			{
				//NULL
				//途中のNULLの場合、それ以降の文字は無視
				tmpBuffer[i] = 0;
				break;
			}
			else
			{
				tmpBuffer[i] = buffer[offset + i];
			}
		}
		
		result = new String(tmpBuffer).trim();

		return result;
	}
	
	public static String toString(boolean value)
	{
		return value ? "true" : "false";
	}
	
	public static String toString(String value)
	{
		if (StringUtils.isEmpty(value))
		{
			return null;
		}
		else
		{
			return value;
		}
	}
	
	public static String toString(Number value)
	{
		if (value == null)
		{
			return null;
		}
		else
		{
			return value.toString();
		}
	}
	
	public static String toString(Date value, String format)
	{
		if (value == null)
		{
			return null;
		}
		
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(value);
	}
	
	public static String toString(Date value)
	{
		if (value == null)
		{
			return null;
		}
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		return df.format(value);
	}
	
	public static BigDecimal toBigDecimal(String value)
	{		
		if (StringUtils.isEmpty(value))
		{
			return null;
		}
		// Only text that GenericValidator accepts as a double is converted; anything else returns
		// null.
		if (!GenericValidator.isDouble(value))
		{
			return null;
		}
		return new BigDecimal(value);
	}
	
	public static BigDecimal toBigDecimal(Long value)
	{
		if (value == null)
		{
			return null;
		}
		return BigDecimal.valueOf(value.longValue());
	}
	
	public static BigDecimal toBigDecimal(Double value)
	{
		if (value == null)
		{
			return null;
		}
		// new BigDecimal(double) keeps the exact binary value, so 0.1 yields a long expansion,
		// unlike the valueOf used for Long and Integer.
		return new BigDecimal(value.doubleValue());
	}
	
	public static BigDecimal toBigDecimal(Integer value)
	{
		if (value == null)
		{
			return null;
		}
		return BigDecimal.valueOf(value.intValue());
	}
	
	public static Date toDate(String value, String format)
	{
		if (StringUtils.isEmpty(value) || StringUtils.isEmpty(format))
		{
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(format);
		// Strict parsing makes out-of-range fields such as month 13 return null rather than roll
		// over.
		df.setLenient(false);
		Date result = null;
		try
		{
			result = df.parse(value);
		}
		catch (ParseException e)
		{
			return null;
		}
		return result;
	}
	
	public static Date toDate(String value)
	{
		if (StringUtils.isEmpty(value))
		{
			return null;
		}
		
		// The separator picks the pattern: a hyphen selects yyyy-MM-dd, else a slash selects
		// yyyy/MM/dd, else yyyyMMdd is tried.
		if (0 <= value.indexOf("-"))
		{
			return toDate(value, "yyyy-MM-dd");
		}
		
		if (0 <= value.indexOf("/"))
		{
			return toDate(value, "yyyy/MM/dd");
		}
		
		return toDate(value, "yyyyMMdd");
	}
	
	public static Timestamp toTimestamp(String value, String format)
	{
		Date date = toDate(value, format);
		if (date == null)
		{
			return null;
		}
		else
		{
			return new Timestamp(date.getTime());
		}
	}
}
