package com.tornero.common;

import java.util.UUID;

public class UuidUtils {

	/**
	 * The UUID as a quoted SQL string literal, e.g. '123e4567-e89b-12d3-a456-426614174000'.
	 */
	public static String uuidToSqlLiteString(UUID uuid) {
		// A UUID's text is only hex digits and hyphens, so it needs no escaping.
		return "'" + uuid.toString() + "'";
	}
}
