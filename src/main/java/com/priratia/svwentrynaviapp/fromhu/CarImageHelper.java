/*
 * Maps vehicle code strings such as "VW331/4" to a model family and to a home-screen car drawable.
 * Both static methods compare the incoming code against the same constants using exact,
 * case-sensitive equals. getModelType returns 1001 for codes in the VW list, 1002 for codes in the
 * SK list and 1003 for anything else. getCarImage starts from a default drawable and overrides it
 * only for a few dedicated codes or for codes that begin with "SK". The two methods are
 * independent and can be called in any order.
 */
package com.priratia.svwentrynaviapp.fromhu;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.log.Logger;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class CarImageHelper {
	
	/**
	 * Debug tag used only when getCarImage logs the code it received.
	 */
	private static String TAG = "CodeLocating";

	/**
	 * Each constant must match the incoming code character for character, including the slash and
	 * the trailing digit. For example, "VW331/4 " with a trailing space matches nothing.
	 */
	private static String VW331_4_CODE 	= "VW331/4";
	private static String VW330_4_CODE 	= "VW330/4";
	private static String VW316_5_CODE 	= "VW316/5";
	private static String VW313_0_CODE 	= "VW313/0";
	private static String VW378_0_CODE 	= "VW378/0";
	private static String VW326_0_CODE 	= "VW326/0";
	private static String VW421_1_CODE 	= "VW421/1";
	private static String VW423_1_CODE 	= "VW423/1";
	private static String VW416_0_CODE 	= "VW416/0";
	private static String VW416_1_CODE 	= "VW416/1";
	
	private static String SK326_0_CODE 	= "SK326/0";
	private static String SK371_0_CODE 	= "SK371/0";
	private static String SK372_0_CODE 	= "SK372/0";
	private static String SK326_1_CODE 	= "SK326/1";
	private static String SK326_2_CODE 	= "SK326/2";
	private static String SK481_0_CODE 	= "SK481/0";
	private static String SK316_3_CODE 	= "SK316/3";

	/**
	 * getModelType counts these two codes as VW (1001), the same as the codes listed above.
	 */
	private static String VW270_0_CODE 	= "VW270/0";
	private static String VW216_0_CODE 	= "VW216/0";
	
	// 1001: VW 车型, 1002: SK 车型, 1003: 其他
	public static int getModelType(String carCode)
	{
		// Any code that StringUtil.isEmpty rejects, or that is in neither list, keeps 1003. For
		// example, "SK481/0" gives 1002, "VW416/1" gives 1001 and "vw416/1" gives 1003.
		int modelCode = 1003; // 设置一个模式的缺省值
		
		if (!StringUtil.isEmpty(carCode))
		{
			if (carCode.equals(VW331_4_CODE)
					|| carCode.equals(VW330_4_CODE)
					|| carCode.equals(VW316_5_CODE)
					|| carCode.equals(VW313_0_CODE)
					|| carCode.equals(VW378_0_CODE)
					|| carCode.equals(VW326_0_CODE)
					|| carCode.equals(VW421_1_CODE)
					|| carCode.equals(VW423_1_CODE)
					|| carCode.equals(VW416_0_CODE)
					|| carCode.equals(VW416_1_CODE)
					|| carCode.equals(VW270_0_CODE)
					|| carCode.equals(VW216_0_CODE))
			{
				modelCode = 1001;				
			}
			else if (carCode.equals(SK326_0_CODE)
					|| carCode.equals(SK371_0_CODE)
					|| carCode.equals(SK372_0_CODE)
					|| carCode.equals(SK326_1_CODE)
					|| carCode.equals(SK326_2_CODE)
					|| carCode.equals(SK481_0_CODE)
					|| carCode.equals(SK316_3_CODE))
			{
				modelCode = 1002;				
			}
		}
		
		return  modelCode;
	}
	
	/**
	 * Returns a drawable resource id, not a model type, so its result must not be compared with
	 * getModelType's codes.
	 */
	public static int getCarImage(String carCode) {

		// This default is what gets returned for empty codes and for every code that no branch
		// below replaces.
		int carImageResID = R.drawable.home_centercar_sqdz;
		
		// The raw code is logged before the empty check, so a null or empty code is logged too.
		Logger.d(TAG, "getSVWCarImage :" + carCode);
			
		if (!StringUtil.isEmpty(carCode))
		{
			// Only VW331/4, VW416/0, SK326/0 and SK326/1 get their own images, and SK316/3 is set
			// straight to the SK default. Every other listed code goes through a prefix test:
			// VW330/4 keeps the starting default, while SK371/0 gets the SK image.
			if (carCode.equals(VW331_4_CODE))
			{
				carImageResID = R.drawable.home_centercar_new_lavida_nf;				
			}
			else if (carCode.equals(VW330_4_CODE)
					|| carCode.equals(VW316_5_CODE)
					|| carCode.equals(VW313_0_CODE)
					|| carCode.equals(VW378_0_CODE)
					|| carCode.equals(VW326_0_CODE)
					|| carCode.equals(VW421_1_CODE)
					|| carCode.equals(VW423_1_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else if (carCode.equals(VW416_0_CODE))
			{
				carImageResID = R.drawable.home_centercar_b_suv;				
			}
			else if (carCode.equals(VW416_1_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else if (carCode.equals(SK326_0_CODE))
			{
				carImageResID = R.drawable.home_centercar_yeti_front;		
			}
			else if (carCode.equals(SK371_0_CODE)
					|| carCode.equals(SK372_0_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else if (carCode.equals(SK326_1_CODE))
			{
				carImageResID = R.drawable.home_centercar_sk_a_suv_front;		
			}
			else if (carCode.equals(SK326_2_CODE)
					|| carCode.equals(SK481_0_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else if (carCode.equals(SK316_3_CODE))
			{
				carImageResID = R.drawable.home_centercar_sqdz_sk;		
			}
			else if (carCode.equals(VW270_0_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else if (carCode.equals(VW216_0_CODE))
			{
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
			else
			{
				// 未知车型编码：SK 开头的使用 SK 默认图片
				if( carCode.startsWith("SK"))
				{
					carImageResID = R.drawable.home_centercar_sqdz_sk;
				}
			}
		}
		return carImageResID;
	}
}
