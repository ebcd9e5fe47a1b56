package com.calvotor.sonicboomandroid.plugin.extensions;

import java.util.Map;

public class MapExtensions
{
	/**
	 * Provides extensions to the default Map object.
	 * used only for the 'GetOrDefault' extension for now.
	 */
	
	// Public Methods -----------------------------------------------------------------------------
	/**
	 * Returns the value mapped to key, or defaultValue if the key is absent.
	 */
	public static <K, V> V getOrDefault( Map<K, V> map, K key, V defaultValue ) {
		V value = map.get(key);

		// containsKey tells a key mapped to null, which returns null, apart from an absent key,
		// which returns defaultValue.
		return ((value != null ) || map.containsKey(key)) ?
			value : defaultValue;
	}
}
