/*
 * Records a terminal's id, branch code, agent type and optional agent detail; the three-argument
 * constructor leaves the detail null, and no getter exposes any field.
 */
package brariza.framework.core.data;

public class Terminal implements ITerminal
{
    private String id;

    private String branchCode;

    private int agentType;

    private String agentDetail;


    public Terminal(String id, String branchCode, int agentType)
    {
        this(id, branchCode, agentType, null);
    }


    public Terminal(String id, String branchCode, int agentType, String agentDetail)
    {
        this.id = id;
        this.branchCode = branchCode;
        this.agentType = agentType;
        this.agentDetail = agentDetail;
    }
}
