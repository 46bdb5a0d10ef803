package com.ironsource.adqualitysdk.sdk.internal;

import java.util.List;

/**
 * Wrapper for FunctionEvaluator implementations
 */
public final class EvaluatorFunctionHandler implements FunctionHandler {
    
    public final FunctionEvaluator evaluator;
    
    public EvaluatorFunctionHandler(FunctionEvaluator evaluator) {
        this.evaluator = evaluator;
    }
    
    @Override
    public final Object handle(List args) {
        return FunctionEvaluator.evaluate(evaluator, args);
    }
}
