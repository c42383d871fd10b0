package com.amap.api.services.core;

// Stand-in for the AMap search SDK's suggested city; the stand-in search suggests none.

public class SuggestionCity {
	private SuggestionCity() {
	}
}
