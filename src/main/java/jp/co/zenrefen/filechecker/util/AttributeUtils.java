/*
 * Reads typed values out of a map of Attribute objects keyed by name, and each getter falls back
 * to a default when the key is absent; it also sorts map values by display order. The string
 * getter also treats an empty value as absent, while the numeric getters rely on
 * ConvertUtils.toBigDecimal and use the default when it returns null.
 */
package jp.co.zenrefen.filechecker.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.co.zenrefen.filechecker.config.element.Attribute;
import jp.co.zenrefen.filechecker.config.element.NamedElement;
import jp.co.zenrefen.filechecker.constants.ApplicationConstants;

public class AttributeUtils
{
	public static String getAttributeValue(Map attributeSet, Object name)
	{
		return getAttributeValue(attributeSet, name, null);
	}
	
	public static String getAttributeValue(Map attributeSet, Object name, String defaultValue)
	{
		Attribute attribute = (Attribute) attributeSet.get(name);
		
		// An empty value counts as missing here, unlike in the boolean getter, which returns false
		// for it.
		if (attribute == null || "".equals(attribute.getValue()))
		{
			return defaultValue;
		}
		else
		{
			return attribute.getValue();
		}
	}
	
	public static boolean getAttributeValueAsBoolean(Map attributeSet, Object name)
	{
		return getAttributeValueAsBoolean(attributeSet, name, false);
	}
	
	public static boolean getAttributeValueAsBoolean(Map attributeSet, Object name, boolean defaultValue)
	{
		Attribute attribute = (Attribute) attributeSet.get(name);
		if (attribute == null)
		{
			return defaultValue;
		}
		else
		{
			// Only the exact, case-sensitive text "true" yields true; "TRUE" or "yes" give false,
			// not the default.
			return attribute.getValue().equals("true");
		}
	}
	
	
	public static BigDecimal getAttributeValueAsBigDecimal(Map attributeSet, Object name)
	{
		// The two-argument form defaults to the shared zero constant, so a missing attribute reads
		// as zero.
		return getAttributeValueAsBigDecimal(attributeSet, name, ApplicationConstants.BIG_DECIMAL_ZERO);
	}
	
	public static BigDecimal getAttributeValueAsBigDecimal(Map attributeSet, Object name, BigDecimal defaultValue)
	{
		Attribute attribute = (Attribute) attributeSet.get(name);
		if (attribute == null)
		{
			return defaultValue;
		}
		else
		{
			BigDecimal value = ConvertUtils.toBigDecimal(attribute.getValue());
			if (value != null)
			{
				return value;
			}
			else
			{
				return defaultValue;
			}
		}
	}
	
	
	public static int getAttributeValueAsInt(Map attributeSet, Object name)
	{
		return getAttributeValueAsInt(attributeSet, name, 0);
	}
	
	public static int getAttributeValueAsInt(Map attributeSet, Object name, int defaultValue)
	{
		Attribute attribute = (Attribute) attributeSet.get(name);
		if (attribute == null)
		{
			return defaultValue;
		}
		else
		{
			BigDecimal value = ConvertUtils.toBigDecimal(attribute.getValue());
			if (value != null)
			{
				// intValue drops any fraction, so a value that converts to 2.7 returns 2.
				return value.intValue();
			}
			else
			{
				return defaultValue;
			}
		}
	}
	
	public static float getAttributeValueAsFloat(Map attributeSet, Object name, float defaultValue)
	{
		Attribute attribute = (Attribute) attributeSet.get(name);
		if (attribute == null)
		{
			return defaultValue;
		}
		else
		{
			BigDecimal value = ConvertUtils.toBigDecimal(attribute.getValue());
			if (value != null)
			{
				return value.floatValue();
			}
			else
			{
				return defaultValue;
			}
		}
	}
	
	/**
	 * Map から表示順でソートされた List を取得します
	 * 表示順は昇順とします
	 */
	public static List getDisplayOrderSortedList(Map map)
	{
		List result = new ArrayList(map.values());
		
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof NamedElement && o2 instanceof NamedElement)
				{
					int displayOrder1 =  ((NamedElement) o1).getDisplayOrder();
					int displayOrder2 =  ((NamedElement) o2).getDisplayOrder();
					// Equals displayOrder1 - displayOrder2, so smaller display orders sort first;
					// for example, orders 3 and 1 give 2, which puts the second element ahead.
					return -(displayOrder2 - displayOrder1);
				}
				// When either element is not a NamedElement, the order falls back to comparing
				// their toString texts.
				return o1.toString().compareTo(o2.toString());
			}
		});
		
		return result;
	}
}
