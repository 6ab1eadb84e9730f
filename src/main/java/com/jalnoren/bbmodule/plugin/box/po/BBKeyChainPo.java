/*
 * Wraps one string-to-string map of keychain entries. setInfos stores the reference it is given,
 * so later changes to the caller's map show here too.
 */
package com.jalnoren.bbmodule.plugin.box.po;

import java.util.HashMap;
import java.util.Map;

/**
 * keychain的键值对
 */
public class BBKeyChainPo {
	private Map<String, String> infos = new HashMap<String, String>();

	public Map<String, String> getInfos() {
		return infos;
	}

	public void setInfos(Map<String, String> infos) {
		this.infos = infos;
	}
}
