package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.List;

public final class TypeCheckFunction implements FunctionHandler {

  public final FunctionEvaluator evaluator;

  public TypeCheckFunction(FunctionEvaluator evaluator) {
    this.evaluator = evaluator;
  }

  @Override
  public Object call(List parameters) {
    final Expression param = this.evaluator.evaluate(parameters);

    if (param instanceof ScriptPrimitive || param instanceof AuctionResultImpl)
      return param;

    this.evaluator.logError(StringFog.decrypt("","") + param);
    throw null;
  }

}
