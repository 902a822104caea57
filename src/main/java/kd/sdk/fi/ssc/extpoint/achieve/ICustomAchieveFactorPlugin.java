package kd.sdk.fi.ssc.extpoint.achieve;

/**
 * @Description: 计算因子的自定义Java插件实现此接口
 */
public interface ICustomAchieveFactorPlugin {
}
