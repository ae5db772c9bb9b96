/*
 * Base model that leaves both its type list and its parsing to ProtocalUtils, passing in this
 * instance so the utility can read and fill it; subclasses implement neither method themselves.
 */
package com.evrovex.protocal;

import com.evrovex.protocal.type.BaseType;
import com.evrovex.protocal.utils.ProtocalUtils;

public abstract class ProtocalFieldModel implements ProtocalModel {

	@Override
	public BaseType<?>[] getProtocalTypes() {
		return ProtocalUtils.getProtocalTypesByField(this);
	}

	@Override
	public int parse(byte[] bytes, int offset) {
		return ProtocalUtils.parseToModelByFiled(bytes, offset, this);
	}

}
