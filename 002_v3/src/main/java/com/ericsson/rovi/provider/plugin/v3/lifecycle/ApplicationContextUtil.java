package com.ericsson.rovi.provider.plugin.v3.lifecycle;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ApplicationContext utility.<br>
 * Create and set an application context. Get bean named by provide API.<br>
 */
public final class ApplicationContextUtil {

  private static final String PRODUCT_CONFIG_PATH = "classpath:/applicationContext-rovi-product.xml";

  private static ApplicationContextUtil instance;
  private ApplicationContext ac;

  private ApplicationContextUtil() {
    // The loader, then the location, must be set before refresh(), which loads the beans; if
    // refresh() throws, instance stays null and the next call tries again.
    ac = new ClassPathXmlApplicationContext();
    ((ClassPathXmlApplicationContext) ac).setClassLoader(this.getClass().getClassLoader());
    ((ClassPathXmlApplicationContext) ac).setConfigLocation(PRODUCT_CONFIG_PATH);
    ((ClassPathXmlApplicationContext) ac).refresh();
  }

  private ApplicationContextUtil(final String configLocation) {
    ac = new ClassPathXmlApplicationContext();
    ((ClassPathXmlApplicationContext) ac).setClassLoader(this.getClass().getClassLoader());
    ((ClassPathXmlApplicationContext) ac).setConfigLocation(configLocation);
    ((ClassPathXmlApplicationContext) ac).refresh();
  }

  /**
   * Get the ApplicationContextUtil instance created using the default config location.
   *
   * @return ApplicationContextUtil instance
   */
  public static synchronized ApplicationContextUtil getInstance() {
    // The synchronized methods ensure that only one context is built under concurrent first calls.
    if (instance == null) {
      instance = new ApplicationContextUtil();
    }
    return instance;
  }

  /**
   * Get the ApplicationContextUtil instance by provided config location.
   *
   * @param configLocation
   *          Config location used when the instance is first created
   * @return ApplicationContextUtil instance
   */
  public static synchronized ApplicationContextUtil getInstance(final String configLocation) {
    // Only the first call of either getInstance method builds the context, so configLocation is
    // ignored once an instance exists.
    if (instance == null) {
      instance = new ApplicationContextUtil(configLocation);
    }
    return instance;
  }

  /**
   * Set a provided ApplicationContext.
   *
   * @param ac
   *          ApplicationContext
   */
  public void setApplicationContext(final ApplicationContext ac) {
    // This replaces the context for every caller of the shared instance.
    this.ac = ac;
  }

  /**
   * Get bean instance by provided bean name.
   *
   * @param id
   *          Bean name provided in xml file
   * @return Bean instance
   */
  public Object getBean(final String id) {
    return ac.getBean(id);
  }

  /**
   * Get bean instance by provided bean name and class object.
   *
   * @param id
   *          name: Bean name provided in xml file
   * @param type
   *          Bean class object, Class<T> type
   * @return Bean instance
   */
  public <T> T getBean(final String id, final Class<T> type) {
    // Spring throws if the named bean is not assignable to type.
    return ac.getBean(id, type);
  }

}
