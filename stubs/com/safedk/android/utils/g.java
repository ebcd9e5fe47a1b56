// Stand-in for SafeDK's reflection helper (an SDK monitor that is not rebuilt here): reads a field,
// declared in the object's class or a superclass, by name.
package com.safedk.android.utils;

import java.lang.reflect.Field;

public class g
{
	public static Object a( Object a_object, String a_field )
	{
		for( Class<?> l_class = a_object.getClass(); l_class != null; l_class = l_class.getSuperclass() )
		{
			try
			{
				Field l_field = l_class.getDeclaredField( a_field );
				l_field.setAccessible( true );
				return l_field.get( a_object );
			}
			catch( NoSuchFieldException e )
			{
			}
			catch( IllegalAccessException e )
			{
				throw new IllegalStateException( e );
			}
		}
		throw new IllegalArgumentException( "No field " + a_field + " in " + a_object.getClass() );
	}
}
