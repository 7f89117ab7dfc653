/*
 * Base for the per-version op tables: subclasses fill opCodes in their constructors, and getOpCode
 * turns an op name into its integer code.
 */
package net.quaritor.mobicontrol.androidplus.ops;

import java.util.HashMap;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiAppOpsException;

abstract class OpCodeMap {

    HashMap<String, Integer> opCodes = new HashMap<>();

    /**
     * A missing name throws instead of returning null, which also avoids unboxing a null Integer
     * into the int result.
     */
    int getOpCode(String opName) throws SotiAppOpsException {
        //noinspection Java8CollectionsApi
        if (opCodes.containsKey(opName)) {
            return opCodes.get(opName);
        } else {
            throw new SotiAppOpsException("Could not find OP_Code for specified OP_Name = " + opName);
        }
    }
}
