/*
 * Converts an advice into its AdviceVO through AdviceVO.valueOf; the ViewHelper given to the
 * constructor is kept in a package-visible field.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.util.functor.UnaryFunction;

class AdviceToVoFunction extends UnaryFunction<AdHocTransferAdvice, AdviceVO> {
    final ViewHelper viewHelper;

    AdviceToVoFunction(final ViewHelper viewHelper) {
        this.viewHelper = viewHelper;
    }

    @Override
    public AdviceVO evaluate(AdHocTransferAdvice advice) {
        return AdviceVO.valueOf(advice);
    }

}
