package brariza.framework.core.data;

/**
 * Makes request ids; handed in by the caller of NewStandardXmiHandler.setIdentityGenerator.
 */
public interface IIdentityGenerator
{
    String generateRequestId();
}
